/*
 * Fragment that shows one map's metadata: name, description, attribution, bounding box, thumbnail
 * and a technical summary. onCreateView looks up the views that setMapDetail fills later, so
 * setMapDetail must only be called once the view exists, or the view fields are still null.
 */
package com.dorsatix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dorsatix.model.MapDetail;
import com.dorsatix.view.ThumbnailView;

public class MapDetailsFragment extends SherlockFragment {

    private ThumbnailView mThumbnailView;

    private TextView mDescriptionView;

    private TextView mNameView;

    private TextView mAttributionView;

    private TextView mBoundingBoxView;

    private TextView mTechnicalInformationView;

    private static final String TAG = MapDetailsFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_map_details, null);
        mNameView = (TextView) view.findViewById(R.id.mapDetails_name);
        mDescriptionView = (TextView) view.findViewById(R.id.mapDetails_description);
        mAttributionView = (TextView) view.findViewById(R.id.mapDetails_attribution);
        mBoundingBoxView = (TextView) view.findViewById(R.id.mapDetails_boundingBox);
        mThumbnailView = (ThumbnailView) view.findViewById(R.id.mapDetails_thumb);
        mTechnicalInformationView = (TextView) view.findViewById(R.id.mapDetails_technical);
        return view;
    }

    /**
     * A null or empty text field shows a dash. A missing thumbnail hides its view with GONE, so it
     * takes no space, and a present one sets it back to VISIBLE in case an earlier map hid it.
     */
    public void setMapDetail(MapDetail mapDetail){
        if(mapDetail.getAttribution() != null && !mapDetail.getAttribution().equals("")){
            mAttributionView.setText(mapDetail.getAttribution());
        } else {
            mAttributionView.setText("-");
        }
        if(mapDetail.getName() != null && !mapDetail.getName().equals("")){
            mNameView.setText(mapDetail.getName());
        } else {
            mNameView.setText("-");
        }
        if(mapDetail.getThumbnail() == null){
            mThumbnailView.setVisibility(View.GONE);
        } else {
            mThumbnailView.setVisibility(View.VISIBLE);
            mThumbnailView.setImageBitmap(mapDetail.getThumbnail());
        }
        if(mapDetail.getDescription() != null && !mapDetail.getDescription().equals("")){
            mDescriptionView.setText(mapDetail.getDescription());
        } else {
            mDescriptionView.setText("-");
        }
        if(mapDetail.getBounds() == null){
            mBoundingBoxView.setText("-");
        } else  {
            mBoundingBoxView.setText(mapDetail.getBounds().getBoundingBoxString());
        }
        mTechnicalInformationView.setText(buildTechnicalInformation(mapDetail));
    }

    /**
     * Builds four lines with no newline after the last one. A null format or size, or a zoom of
     * -1, leaves the value blank; e.g. min 3 and max -1 give "Min Zoom: 3" and "Max Zoom: ".
     */
    private String buildTechnicalInformation(MapDetail mapDetail){
        StringBuilder builder = new StringBuilder();
        builder.append("Format: ").append((mapDetail.getFormat() == null ? "" : mapDetail.getFormat())).append("\n");
        builder.append("Min Zoom: ").append((mapDetail.getMinZoom() == -1 ? "" : String.valueOf(mapDetail.getMinZoom()))).append("\n");
        builder.append("Max Zoom: ").append((mapDetail.getMaxZoom() == -1 ? "" : String.valueOf(mapDetail.getMaxZoom()))).append("\n");
        builder.append("Size: ").append((mapDetail.getSize() == null ? "" : mapDetail.getSize()));
        return builder.toString();
    }

}
