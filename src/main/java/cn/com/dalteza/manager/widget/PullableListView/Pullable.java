/*
 * Interface the pull layout calls to ask its scrollable child whether it may be pulled and to
 * report when a pull starts or ends.
 */
package cn.com.dalteza.manager.widget.PullableListView;

public interface Pullable {
	public boolean isCanPull();
	public boolean canPullDown();
	public boolean canPullUp();
	public void setCanPull(boolean canPull);
	public void onDown();
	public void onUp();
}
