/*
 * Stand-in for the hardware-management server's description of the operating system running on
 * a managed system (its own product API, not to be had here); whoever plays the server implements
 * it.
 */
package com.sun.hss.type.os;

public interface OperatingSystem
{
   /**
    * The name the server shows for this operating system instance: its host name.
    */
   String getUserFriendlyName();

   /**
    * Operating system name and version, e.g. "Linux" and "5.15".
    */
   String getName();

   String getVersion();

   /**
    * Mount points of the file systems.
    */
   String[] getFileSystems();
}
