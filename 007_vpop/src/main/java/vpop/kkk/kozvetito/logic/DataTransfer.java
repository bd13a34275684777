package vpop.kkk.kozvetito.logic;

/**
 * The logic a channel-dependent adapter moves its data with. Each concrete adapter defines what
 * it needs from it.
 */
public interface DataTransfer {
}
