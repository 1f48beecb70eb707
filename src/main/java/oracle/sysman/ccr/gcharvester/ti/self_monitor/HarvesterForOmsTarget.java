package oracle.sysman.ccr.gcharvester.ti.self_monitor;

import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

/**
 * The management service target: the collections of the converged metadata.
 */
public class HarvesterForOmsTarget extends ConvergedTargetTypeInfo
{
  public HarvesterForOmsTarget(String targetType)
  {
    super(targetType);
  }
}
