/*
 * Holds a static map from target-type name to the HarvesterAddTargetCallback for that type.
 * getCallback returns null for any type without a registered callback.
 */
package oracle.sysman.ccr.gcharvester.ti.common;

import java.util.HashMap;

import oracle.sysman.ccr.gcharvester.targettype.HarvesterAddTargetCallback;
import oracle.sysman.ccr.gcharvester.ti.exadata.ExaDataAddTargetCallback;
import oracle.sysman.ccr.gcharvester.ti.exalogic.ExalogicAddTargetCallback;
import oracle.sysman.ccr.gcharvester.util.GCVersion;

public class HarvesterAddTargetCallbacks {
	
	private static HashMap sCallbacks = new HashMap();

	static
	{
		sCallbacks.put("exalogic_system", new ExalogicAddTargetCallback());
		// The oracle_cell callback is registered only when GCVersion.pre11_2GC() returns false.
		if (!GCVersion.pre11_2GC()) {
		sCallbacks.put("oracle_cell", new ExaDataAddTargetCallback());
		}
	}
	
	public static HarvesterAddTargetCallback getCallback(String targetType)
	{
		return (HarvesterAddTargetCallback)sCallbacks.get(targetType);
	}

}
