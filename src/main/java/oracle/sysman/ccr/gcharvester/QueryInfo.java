package oracle.sysman.ccr.gcharvester;

/**
 * A metric collected by a custom repository query instead of an ECM table.
 */
public interface QueryInfo
{
    /** Binds (target name, target type). */
    int NAME_TYPE = 2;
    /** Binds (target name, target type, target name, target type). */
    int NAME_TYPE_TWICE = 6;

    /** The collector-side metric name. */
    String getMetricName();

    String getQuery();

    /** How the query is bound: NAME_TYPE or NAME_TYPE_TWICE. */
    int getParameterLayout();

    /** Number of columns read from each row, as strings. */
    int getColumnCount();
}
