/*
 * Supplies the ServiceHelper callbacks for adapters: which AdapterDTO items to run, and the
 * Properties each one gets from its parameters. It also supplies the bean and config names, both
 * taken from the DTO's javaOsztaly. Every method that takes a NamedItem casts it to AdapterDTO, so
 * other item types fail with ClassCastException.
 */
package vpop.kkk.kozvetito.adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import vpop.kkk.kozvetito.dto.AdapterDTO;
import vpop.kkk.kozvetito.dto.AdapterParamDTO;
import vpop.kkk.kozvetito.dto.NamedItem;
import vpop.kkk.kozvetito.logic.AdapterLogic;
import vpop.kkk.kozvetito.service.ServiceHelper;

public class AdapterServiceHelper implements ServiceHelper {
    private static final Log log = LogFactory
            .getLog(AdapterServiceHelper.class);

    private AdapterLogic adapterLogic;
    private String testRunningAdapters;
    
    public AdapterServiceHelper() {
    }

    public List<NamedItem> getItems() {
        List list = getAdapterLogic().getAdapters();
        // With no filter configured, every adapter from AdapterLogic is returned. Otherwise only
        // those whose technev exactly matches a comma-separated entry are kept, in AdapterLogic's
        // order. Entries are not trimmed, so "a, b" matches "a" but not "b".
        if (getTestRunningAdapters() == null
                || getTestRunningAdapters().length() == 0) {
            return list;
        } else { // amennyiben a konfban meg van adva, hogy mely adaptereket
                    // akarjuk futtatni
            List<NamedItem> items = new ArrayList<NamedItem>();
            List<String> adapters = Arrays.asList(getTestRunningAdapters().split(
                    ","));
            log.debug("Adapters: " + adapters);
            for (NamedItem item : (List<NamedItem>) list) {
                log.debug("Item: " + item.getTechnev());
                if (adapters.contains(item.getTechnev())) {
                    items.add(item);
                }
            }
            return items;
        }
    }

    public void initializeProperties(NamedItem item, Properties props) {
        AdapterDTO adapterDto = (AdapterDTO) item;
        for ( AdapterParamDTO param : adapterDto.getParameterek() ) {
            // Null values become empty strings because Properties, being a Hashtable, rejects null
            // values. A repeated parameter technev overwrites the earlier one.
            props.put( 
            	param.getTechnev() , 
            	param.getErtek() == null ? "" : param.getErtek()
            );
        }
        // Put last, so it overrides any parameter that is also named technev.
        props.put( "technev", adapterDto.getTechnev() );
    }

    public String getServiceConfigXmlName( NamedItem item ) {
        return ( (AdapterDTO) item).getJavaOsztaly();
    }

    /**
     * Returns the same javaOsztaly value as getServiceConfigXmlName.
     */
    public String getServiceBeanName( NamedItem item ) {
        return ((AdapterDTO) item).getJavaOsztaly();
    }

    public void setAdapterLogic(AdapterLogic adapterLogic) {
        this.adapterLogic = adapterLogic;
    }

    public AdapterLogic getAdapterLogic() {
        return adapterLogic;
    }

    public void setTestRunningAdapters(String testRunningAdapters) {
        this.testRunningAdapters = testRunningAdapters;
    }

    public String getTestRunningAdapters() {
        return testRunningAdapters;
    }
}
