// Stand-in for the host platform: marker of HR domain services.
package kd.hr.hbp.business.domain.base.service;

public interface IBaseDomainService {
}
