# Functions for the Jython diagnostic checks. JythonFetchlet imports this module before each
# check's script runs, so a script can call them as helper.<name>.
import socket

from oracle.sysman.gcagent.addon.fetchlet import JythonFetchlet


def trace(msg):
    JythonFetchlet.traceScriptMessage(msg)


def warn(msg):
    JythonFetchlet.warnScriptMessage(msg)


def sql(props):
    """Runs the SQL fetchlet with a dict of its properties; returns its rows as lists of str."""
    return JythonFetchlet.invokeSqlFetchlet(props)


def resolves(host):
    """'true' when the host name resolves to an address, else 'false'."""
    try:
        socket.gethostbyname(host)
        return 'true'
    except socket.error:
        return 'false'
