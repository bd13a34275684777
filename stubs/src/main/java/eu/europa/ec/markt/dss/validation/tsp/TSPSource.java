/*
 * Stand-in for the old EU DSS signature library (not served by any registry): the members this project calls.
 */
package eu.europa.ec.markt.dss.validation.tsp;

/** A source of RFC 3161 timestamps; the served DSS asks it for the XAdES-T signature timestamp. */
public interface TSPSource extends eu.europa.esig.dss.spi.x509.tsp.TSPSource {
}
