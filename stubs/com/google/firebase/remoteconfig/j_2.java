// Stand-in for the Firebase Remote Config component that the performance module hands out a provider of.
package com.google.firebase.remoteconfig;

public class j_2 {}
