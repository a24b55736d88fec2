/*
 * Serializable holder for a flag, a title, a value and a count.
 */
package base.com.bravinex.herotalkies.model;

import java.io.Serializable;

public class Settings2 implements Serializable {
	public boolean enabled=false;
	public String title=null;
	public String value=null;
	public int count=0;
}
