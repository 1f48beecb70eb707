/*
 * Stand-in for the hardware-management server's description of one managed system (its own
 * product API, not to be had here). The server hands these to the harvester as the keys of the
 * system-to-operating-system map; whoever plays the server implements it.
 */
package com.sun.hss.type.server;

import com.sun.hss.domain.types.CpuInfoSet;
import com.sun.hss.domain.types.FanInfoSet;

public interface Server
{
   String getUserFriendlyName();

   /**
    * The kind of system, e.g. "GlobalZone" for the global zone of a virtualised one.
    */
   String getGearType();

   CpuInfoSet getCpuInfos();

   FanInfoSet getFanSet();
}
