/*
 * Declares an adapter's technev accessors and lifecycle: init from an AdapterDTO, then start, stop
 * and shutdown.
 */
package vpop.kkk.kozvetito.adapter;

import vpop.kkk.kozvetito.dto.AdapterDTO;

public interface Adapter {

	public void setTechnev( String technev );
	public String getTechnev();

    public void init( AdapterDTO adapterDTO );
	public void start();
	public void stop();
	public void shutdown();
}
