/*
 * Starts, stops, removes and looks up services by their technev name.
 */
package vpop.kkk.kozvetito.service;

public interface ServiceManager {

    void startService(String technev);

    void stopService(String technev);

    void removeService(String technev);

	Service getServiceInfo(String technev);
}
