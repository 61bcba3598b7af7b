/*
 * Feeds a list of ContentInfo records to an AdapterView as gallery cells built from
 * R.layout.cell_gallery. getView inflates a cell only when no recycled view is offered, keeps its
 * child views in a CellViewHolder stored as the view's tag, and then has the holder fill in date,
 * duration, thumbnail and action icon. The list and a display flag are shared state, and both
 * refresh methods call notifyDataSetChanged so visible cells are bound again.
 */
package com.beltanor.videotogif.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanor.videotogif.R;
import com.beltanor.videotogif.Utils.ContentInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends BaseAdapter{
    /**
     * Activity used both to get the layout inflater and as the Picasso context.
     */
    private Activity mContext;
    List<ContentInfo> m_contentList;
    /**
     * Chooses the action icon for every cell: 0 gives the next arrow, 1 share and 2 remove; it
     * starts at 0.
     */
    int m_nFlag;

    public GalleryAdapter(Activity context, List<ContentInfo> contentList ) {
        m_contentList = contentList;
        mContext = context;
        m_nFlag = 0;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list appear
     * on the next redraw.
     */
    public void refreshList(List<ContentInfo> contentList) {
        m_contentList = contentList;
        this.notifyDataSetChanged();
    }

    public void refreshListWithFlag(int nFlag) {
        m_nFlag = nFlag;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return m_contentList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * The holder lives only in the tag set when the cell is inflated, so a reused convertView is
     * bound without further lookups; position must be within the current list or List.get throws.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_gallery, parent, false);
            CellViewHolder viewHolder = new CellViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        CellViewHolder viewHolder = (CellViewHolder)convertView.getTag();
        viewHolder.SetContent(mContext,m_contentList.get(position), m_nFlag);
        return convertView;
    }

    public static class CellViewHolder {
        ImageView image;
        ImageView iconImage;

        TextView m_time;
        TextView m_length;

        public CellViewHolder(View convertView) {
            iconImage = (ImageView)convertView.findViewById(R.id.img_icon);
            image = (ImageView)convertView.findViewById(R.id.imgThumb);

            m_time = (TextView)convertView.findViewById(R.id.txtDate);
            m_length = (TextView)convertView.findViewById(R.id.txtLength);
        }

        /**
         * strThumb must not be null: the value audio shows a sound thumbnail, a path to an
         * existing file is loaded by Picasso and scaled to fit the ImageView, and anything else
         * gets the default thumbnail.
         */
        public void SetContent(Context context, ContentInfo info, int nFlag) {
            m_time.setText(info.strDate);
            m_length.setText(info.strDuration);
            if(info.strThumb.equals("audio") ) {
                image.setImageResource(R.drawable.thumb_sound);
            }
            else if( !info.strThumb.equals("") ) {
                File imgFile = new  File(info.strThumb);
                if(imgFile.exists()){
                    Picasso.with(context).load(imgFile).fit().into(image);
                }
                else
                    image.setImageResource(R.drawable.thumb_default);
            }
            else
                image.setImageResource(R.drawable.thumb_default);

            if( nFlag == 0 )
                iconImage.setImageResource(R.drawable.btn_cell_next);
            else if( nFlag == 1 )
                iconImage.setImageResource(R.drawable.btn_gallery_share0);
            else if( nFlag == 2 )
                iconImage.setImageResource(R.drawable.btn_gallery_remove0);
        }
    }
}
