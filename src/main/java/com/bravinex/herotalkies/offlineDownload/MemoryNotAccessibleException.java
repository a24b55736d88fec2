/*
 * Checked exception that only carries a message text.
 */
package com.bravinex.herotalkies.offlineDownload;

public class MemoryNotAccessibleException extends Exception {
    public MemoryNotAccessibleException(String text) {
        super(text);
    }
}
