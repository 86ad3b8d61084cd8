// Stand-in for the Firebase app instance that the performance module is handed.
package core;

public class AppInstance {}
