package oracle.sysman.ccr.collector.install;

/**
 * Anonymous registration, known to the service by an e-mail address only.
 */
public class AnonymousMailRegistrationPrincipal extends OCMRegistrationPrincipal
{
   public AnonymousMailRegistrationPrincipal(String email)
   {
      super("anon", email);
   }
}
