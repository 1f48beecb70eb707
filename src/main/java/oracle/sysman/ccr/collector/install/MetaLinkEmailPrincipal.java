package oracle.sysman.ccr.collector.install;

/**
 * A support-site account the service authenticated: its e-mail address and the registration
 * token the service gave for it.
 */
public class MetaLinkEmailPrincipal extends OCMRegistrationPrincipal
{
   public MetaLinkEmailPrincipal(String email, String registrationCt)
   {
      super("email", email);
      set("ccr.registration_ct", registrationCt);
   }
}
