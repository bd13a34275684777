/*
 * Stand-in for the maker's shared iop.common library (not available here): the members this
 * project calls.
 */
package iop.common.lock;

/**
 * A lock held on a resource: by whom (user code), since when, under which work id.
 */
public class Lock {

    private final String resource;
    private final String uskod;
    private final String fromDate;
    private String wid;

    public Lock(String resource, String uskod, String fromDate) {
        this.resource = resource;
        this.uskod = uskod;
        this.fromDate = fromDate;
    }

    public String getResource() {
        return resource;
    }

    public String getUskod() {
        return uskod;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getWid() {
        return wid;
    }
}
