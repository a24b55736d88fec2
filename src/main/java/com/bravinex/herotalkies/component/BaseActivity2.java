/*
 * Declares an abstract subclass of BaseActivity that adds no members.
 */
package com.bravinex.herotalkies.component;

public abstract class BaseActivity2 extends BaseActivity {
}
