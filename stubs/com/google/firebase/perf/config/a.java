// Stand-in for the Firebase Performance configuration resolver (one shared instance from g()).
package com.google.firebase.perf.config;

public class a {
  private static final a INSTANCE = new a();

  public static a g() {
    return INSTANCE;
  }
}
