/*
 * Builds feed rows for ItemPT posts, picking a row layout by post type (photo, video, text or
 * link) and by a wide-screen flag taken from DatArray when the adapter is created. Each row gets a
 * top margin and the blog name. Depending on type, it also gets a reblog marker, an image view, or
 * formatted title and body text, and every row then loads its avatar. ListImageView and
 * AvatorListView each receive the context and the item before execute() is called on them. Any
 * exception while filling a row is printed, and the partly filled view is still returned.
 */
package com.lannolix.app.board;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolix.app.board.view.AvatorListView;
import com.lannolix.app.board.view.ListImageView;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.StringUtil;

import java.util.List;

public class AdapterPT extends ArrayAdapter<ItemPT>{
	static String TAG = "AdapterPT";

	Context  mContext;
	private LayoutInflater mInflater;
    /**
     * Read once in the constructor, so a later change to the DatArray flag only affects adapters
     * created afterwards.
     */
    private String m_TYP_PORT_600 ="";
    private AppConst m_Const =new AppConst();
    StringUtil m_String = new StringUtil();

	public AdapterPT(Context context, List<ItemPT> objects) {
		super(context, 0,  objects);
        
        mContext = context;
        mInflater = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_TYP_PORT_600 = DatArray.getTYP_PORT_600();          
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ItemPT item = getItem(position);
        String s_typ = item.getType().toString();

            // A fresh row is inflated on each call for the four known types; convertView is
            // returned unchanged only when the type matches none of them.
            if( m_TYP_PORT_600.equals(m_Const.OK_CODE) == true){
                // wide layout
                if( s_typ.equals( m_Const.STR_FM001_TYP_PT) ){
                        view = mInflater.inflate(R.layout.fbb001_row600, null);
                }
                else if( s_typ.equals( m_Const.STR_FM001_TYP_VIDEO ) ){
                        view = mInflater.inflate(R.layout.fbb001_row600_mv, null);
                }
                else if( s_typ.equals( m_Const.STR_FM001_TYP_TEXT ) ){
                        view = mInflater.inflate(R.layout.fbb001_row600_txt, null);
                }
                else if( s_typ.equals( m_Const.STR_FM001_TYP_LINK ) ){
                        // Link posts share the text layout but fill textview1 with the link
                        // description instead of a body.
                        view = mInflater.inflate(R.layout.fbb001_row600_txt, null);
                }
            }
            else {
                if( s_typ.equals( m_Const.STR_FM001_TYP_PT) ){
                        view = mInflater.inflate(R.layout.fbb001_row, null);
                }
                else if( s_typ.equals( m_Const.STR_FM001_TYP_VIDEO ) ){
                        view = mInflater.inflate(R.layout.fbb001_row_mv, null);
                }
                else if( s_typ.equals( m_Const.STR_FM001_TYP_TEXT ) ){
                        view = mInflater.inflate(R.layout.fbb001_row_txt, null);
                }
                else if( s_typ.equals( m_Const.STR_FM001_TYP_LINK ) ){
                        view = mInflater.inflate(R.layout.fbb001_row_txt, null);
                }
            }


        if (item != null) {
            try {
                String s_blogNm = item.getBlogName().toString();
                String s_reblogId = item.getReb_from_id().toString();
                // dp
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                // applyDimension scales dp by screen density and the cast truncates: at density
                // 1.5, 80dp gives 120 px and 30dp gives 45 px.
                int i_topMergin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 80, metrics);
                int i_topHi = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30, metrics);

                // top margin
                LinearLayout ll = (LinearLayout) view
                        .findViewById(R.id.lay_base1);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) ll
                        .getLayoutParams();

                // The first row gets the larger 80dp margin and every later row gets 30dp, so the
                // gap above the list head differs from the gap between posts.
                if (position == 0) {
                    llp.topMargin = i_topMergin;
                } else {
                    llp.topMargin = i_topHi;
                }
                // Setting the params back is what makes the changed margin take effect on the
                // layout.
                ll.setLayoutParams(llp);
                if (s_typ.equals(m_Const.STR_FM001_TYP_PT)) {
                    // photo
                    TextView t_txt = (TextView) view.findViewById(R.id.lbl_title);
                    t_txt.setText(s_blogNm);
                    ImageView iv_rt = (ImageView) view.findViewById(R.id.img_rt);
                    // The img_rt icon is shown when the post is a reblog (its reblog id holds text),
                    // and it is never hidden again here.
                    if (m_String.Is_notNullOrEmpty(s_reblogId)) {
                        iv_rt.setVisibility(View.VISIBLE);}
                    // listImage
                    ListImageView iv = (ListImageView) view.findViewById(R.id.image_pt);
                    iv.setSTR_DIR(mContext);
                    iv.setItem(item);
                    iv.execute();

                } else if (s_typ.equals(m_Const.STR_FM001_TYP_VIDEO)) {
                    // video
                    TextView t_txt = (TextView) view.findViewById(R.id.lbl_title);
                    t_txt.setText(s_blogNm);

                    ListImageView iv = (ListImageView) view.findViewById(R.id.image_pt);
                    iv.setSTR_DIR(mContext);
                    iv.setItem(item);
                    iv.execute();

                } else if (s_typ.equals(m_Const.STR_FM001_TYP_TEXT)) {
                    // text
                    ImageView iv_rt = (ImageView) view.findViewById(R.id.img_rt);
                    // Text posts use the same reblog rule as photo posts; video and link rows
                    // never look up img_rt.
                    if (m_String.Is_notNullOrEmpty(s_reblogId)) {
                        iv_rt.setVisibility(View.VISIBLE);}

                    TextView t_txt = (TextView) view.findViewById(R.id.lbl_title);
                    t_txt.setText(s_blogNm);
                    TextView txt1 = (TextView) view.findViewById(R.id.textview1);

                    String s_tit = item.getTitle().toString();
                    String s_body = item.getBody().toString();
                    // The title goes in as bold markup ahead of the body, and the combined string
                    // is parsed as HTML, so tags in the title or body are rendered rather than
                    // shown literally.
                    String s_buff = "<br /><font color='#000'><b>" + s_tit + "</B></font><br />";
                    Spanned tt = Html.fromHtml(s_buff + s_body);
                    txt1.setText(tt);

                } else if (s_typ.equals(m_Const.STR_FM001_TYP_LINK)) {
                    // link
                    TextView t_txt = (TextView) view.findViewById(R.id.lbl_title);
                    t_txt.setText(s_blogNm);
                    TextView txt1 = (TextView) view.findViewById(R.id.textview1);

                    String s_tit = item.getTitle().toString();
                    String s_desc = item.getLinkDesc().toString();
                    String s_buff = "<br /><font color='#000'><b>" + s_tit + "</B></font><br />";
                    Spanned tt = Html.fromHtml(s_buff + s_desc);
                    txt1.setText(tt);
                }
                // Every row type, after its own content, loads the avatar through the img_ava
                // view.
                AvatorListView avaView = (AvatorListView)view.findViewById(R.id.img_ava);
                avaView.setSTR_DIR(mContext);
                avaView.setItem(item);
                avaView.execute();
            } catch (Exception ef){
                ef.printStackTrace();
            }
        }
		return view;
	}
}
