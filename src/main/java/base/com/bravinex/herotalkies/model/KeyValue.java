/*
 * Immutable, serializable pairing of a string key with an int value.
 */
package base.com.bravinex.herotalkies.model;

import java.io.Serializable;

public class KeyValue implements Serializable {
    public final String key;
    public final int value;

    public KeyValue(String key, int value) {
        this.key = key;
        this.value = value;
    }
}
