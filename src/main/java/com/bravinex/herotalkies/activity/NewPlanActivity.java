package com.bravinex.herotalkies.activity;

/**
 * The plan screen under the name that launches use; Plans holds it, and its prices.
 */
public class NewPlanActivity extends Plans {
}
