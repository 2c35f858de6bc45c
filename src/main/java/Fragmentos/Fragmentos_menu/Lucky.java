/*
 * Shows a screen whose fixed layout gets a custom drawing view added to it once the host activity
 * has been created, and logs an analytics event each time the fragment resumes.
 */
package Fragmentos.Fragmentos_menu;

import Objetos.AnalyticsEvent;
import Objetos.Usuario;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dormelor.citytaxi.R;

import draw.PaintView;

public class Lucky extends Fragment {
    public static final String ARG_PARAM1 = "param1";
    private Usuario user;
    private RelativeLayout paintLayout;
    private Context context;

    public static Lucky newInstance(String param1) {
        Lucky fragment = new Lucky();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lucky, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initObjects();
        getViews();
    }

    private void initObjects() {
        user = new Usuario();
        context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("LuckyFragment");
    }

    private void getViews(){
        // The container is found through the activity, so it must already be attached when
        // onActivityCreated runs.
        paintLayout = (RelativeLayout) getActivity().findViewById(R.id.lucky);
        initPaint();
    }

    private void initPaint(){
        // A new PaintView is added on each call, so the layout holds one such view for each time
        // onActivityCreated runs.
        PaintView paintView = new PaintView(context);
        paintLayout.addView(paintView);
    }
}
