/*
 * Declares an empty deprecated class with no fields or methods.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.business.limit;

@Deprecated
public class AdaptiveRateLimiterPool {
}
