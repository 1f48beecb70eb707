package oracle.sysman.ccr.gcharvester.ti.database;

import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

/**
 * RAC database targets: named by the RAC database name, else the cluster name (the base class
 * getTargetName).
 */
public class HarvesterForRacTarget extends ConvergedTargetTypeInfo
{
  public HarvesterForRacTarget(String targetType)
  {
    super(targetType);
  }
}
