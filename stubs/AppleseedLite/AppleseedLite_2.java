package AppleseedLite;

/*
 * Stand-in for the Lite edition of the host application: only its package node, under which
 * the Lite edition keeps its user preferences.
 */
public class AppleseedLite_2
{
}
