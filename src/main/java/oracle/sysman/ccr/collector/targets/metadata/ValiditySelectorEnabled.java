package oracle.sysman.ccr.collector.targets.metadata;

/**
 * A metadata element whose validity for a target is decided by the ValidIf elements it holds.
 */
public interface ValiditySelectorEnabled extends ValiditySelector
{
}
