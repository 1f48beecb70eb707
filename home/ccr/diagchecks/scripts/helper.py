# Functions for the Jython diagnostic checks. JythonFetchlet imports this module before each
# check's script runs, so a script can call them as helper.<name>.
import socket


def resolves(host):
    """'true' when the host name resolves to an address, else 'false'."""
    try:
        socket.gethostbyname(host)
        return 'true'
    except socket.error:
        return 'false'
