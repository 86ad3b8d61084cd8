// Stand-in for the Firebase transport factory that the performance module is handed.
package transport;

public class TransportSource {}
