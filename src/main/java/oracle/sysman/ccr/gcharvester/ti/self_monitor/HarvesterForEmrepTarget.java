package oracle.sysman.ccr.gcharvester.ti.self_monitor;

import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

/**
 * The repository target: the collections of the converged metadata; its target properties come from EMSystemUtil.
 */
public class HarvesterForEmrepTarget extends ConvergedTargetTypeInfo
{
  public HarvesterForEmrepTarget(String targetType)
  {
    super(targetType);
  }
}
