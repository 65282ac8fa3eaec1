package kohii.v1.core;

/**
 * Stand-in for Kohii's scopes (not served here): how far a volume change reaches.
 */
public enum Scope {
    GLOBAL
}
