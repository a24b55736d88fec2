package com.bravinex.herotalkies;

/** Build constants of the app: the flavour, which HeroTalkiesApplication also uses as its session key. */
public final class BuildConfig {
    public static final String FLAVOR = "app";
}
