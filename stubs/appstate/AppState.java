// Stand-in for the Firebase app-state monitor that the performance module hands out a provider of.
package appstate;

public class AppState {}
