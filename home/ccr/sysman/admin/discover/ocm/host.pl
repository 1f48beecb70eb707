# Discovers this host: prints its host target for the targets file.
# Arguments: <live link path of the collector home> <host name>
use strict;
use POSIX qw(uname);

my ($livelink, $host) = @ARGV;
my ($sysname, $nodename, $release, $version, $machine) = uname();

# The time zone region, from /etc/timezone or the link /etc/localtime
my $tz = "";
if (open(my $fh, "<", "/etc/timezone"))
{
   $tz = <$fh>;
   chomp($tz);
   close($fh);
}
elsif (defined(my $link = readlink("/etc/localtime")))
{
   ($tz = $link) =~ s|.*zoneinfo/||;
}

# The host belongs to the home of the collector that discovers it
print "<Target TYPE=\"host\" NAME=\"$host\" HOST=\"$host\""
   . (defined($ENV{ORACLE_HOME}) ? " ORACLE_HOME=\"$ENV{ORACLE_HOME}\"" : "")
   . ($tz ne "" ? " TIMEZONE_REGION=\"$tz\"" : "") . ">\n";
print "  <Property NAME=\"OS\" VALUE=\"$sysname\"/>\n";
print "  <Property NAME=\"OSVersion\" VALUE=\"$release\"/>\n";
print "  <Property NAME=\"Architecture\" VALUE=\"$machine\"/>\n";
print "</Target>\n";
