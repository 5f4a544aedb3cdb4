// Stand-in for the host platform: extension point of the workbench custom controls.
package kd.sdk.hr.hbp.business.extpoint.workbench;

public interface IBizCustomControlExtPlugin {

    default void onCustomEvent(BizCommonExtControlCustomEventArgs args) {
    }

    default void afterUpdateWBCard(BizCommonExtControlUpdateEventArgs args) {
    }
}
