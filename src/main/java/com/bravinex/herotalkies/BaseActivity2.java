package com.bravinex.herotalkies;

import com.bravinex.herotalkies.component.BaseActivity;

/**
 * Adds nothing to BaseActivity. Subclasses get exactly its behavior.
 */
public abstract class BaseActivity2 extends BaseActivity {
}
