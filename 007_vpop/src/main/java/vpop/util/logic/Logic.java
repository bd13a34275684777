package vpop.util.logic;

/**
 * This is just a marker interface
 */
public interface Logic{

}
