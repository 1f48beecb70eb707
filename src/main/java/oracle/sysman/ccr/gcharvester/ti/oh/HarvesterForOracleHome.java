package oracle.sysman.ccr.gcharvester.ti.oh;

import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

/**
 * Oracle home targets: the collections of the converged metadata.
 */
public class HarvesterForOracleHome extends ConvergedTargetTypeInfo
{
  public HarvesterForOracleHome(String targetType)
  {
    super(targetType);
  }
}
