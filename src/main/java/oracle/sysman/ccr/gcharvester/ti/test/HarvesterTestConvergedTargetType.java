package oracle.sysman.ccr.gcharvester.ti.test;

import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;

/**
 * The harvester's test target type (registered only in a test repository).
 */
public class HarvesterTestConvergedTargetType extends ConvergedTargetTypeInfo
{
  public HarvesterTestConvergedTargetType(String targetType)
  {
    super(targetType);
  }
}
