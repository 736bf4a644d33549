/*
 * Supplies list rows for employees, binding each entry's department, phone, name and avatar image
 * into a row view. getView inflates the row layout only when no view is offered for reuse, and
 * stores that row's four child views in a ViewHolder kept as the view's tag. The avatar is fetched
 * asynchronously through the shared ImageLoader from a full URL built from the entry's logo path.
 * The load listener then shows either a circular bitmap or a default head icon.
 */
package cn.com.dalteza.manager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.model.entity.basis.AddressBookEntityWrapper;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.ui.util.ImageOptions;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class AddressBookAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with its argument, so the adapter keeps the caller's list by
     * reference and changes to that list show on the next redraw.
     */
    private List<AddressBookEntityWrapper.EmpInfosBean> employees = new ArrayList<>();
    private Context context;

    public AddressBookAdapter(Context context, List<AddressBookEntityWrapper.EmpInfosBean> employees) {
        this.context = context;
        this.employees = employees;
    }

    @Override
    public int getCount() {
        return this.employees.size();
    }

    @Override
    public Object getItem(int position) {
        return this.employees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so position 3 has id 3.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder as its tag, so findViewById runs only once per
        // inflated view.
        if (convertView == null ) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_addressbook_searchresult, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.addressbook_item_head_portrait);
            holder.name = (TextView) convertView.findViewById(R.id.addressbook_item_name);
            holder.department = (TextView) convertView.findViewById(R.id.addressbook_item_department);
            holder.phone = (TextView) convertView.findViewById(R.id.addressbook_item_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.department.setText(employees.get(position).getEmpDep());
        // The anonymous listener below can capture only an effectively final local, hence this
        // copy.
        final ViewHolder finalHolder = holder;
        ImageLoader.getInstance().displayImage(DeviceUtil.buildFullUrl(employees.get(position).getEmpLogo()), holder.avatar, ImageOptions.getRoundedOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load falls back to the bundled empty-head drawable.
                finalHolder.avatar.setImageResource(R.drawable.icon_my_head_empty);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The loaded bitmap is cropped to a circle before it is displayed.
                finalHolder.avatar.setImageBitmap(DeviceUtil.toCircleBitmap(bitmap));
            }
        });
        holder.phone.setText(employees.get(position).getEmpMobile());
        holder.name.setText(employees.get(position).getEmpName());

        return convertView;
    }

    static class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView department;
        public TextView phone;
    }
}
