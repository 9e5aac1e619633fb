/*
 * Abstract base for the app's screens: a subclass names its layout through getLayoutId and fills
 * it in setupViews, which onViewCreated calls only after initToolbar has wired any toolbar in that
 * layout. The helper methods put other fragments into R.id.view_container and add each transaction
 * to the back stack. The toolbar back button runs MediaUtils.beforeNavigateBack and then pops that
 * stack. A stopped flag follows onStop and onResume.
 */
package com.belrinia.mixer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belrinia.mixer.util.MediaUtils;

import belrinia.cutvideo.trimvideo.mixer.R;

public abstract class BaseFragment extends Fragment {
    /**
     * Kept from onAttach and never cleared, so getContext keeps returning it after detach.
     */
    private Context attachedContext=null;
    private Toolbar toolbar=null;
    /**
     * False from construction until the first onStop, so a fragment that has not yet resumed still
     * reads as running.
     */
    public boolean stopped = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext=context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout=getLayoutId();
        View view=inflater.inflate(layout,container,false);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public Context getContext() {
        if(attachedContext!=null){
            return attachedContext;
        }
        return super.getContext();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is set up before setupViews, so subclasses can use getToolbar and its
        // inflated save menu there.
        initToolbar();
        setupViews();
    }

    protected abstract int getLayoutId();
    public abstract void setupViews();

    /**
     * The flag only picks the commit style: true uses commitAllowingStateLoss, and false uses
     * commit, which throws if the activity state is already saved; the transaction joins the back
     * stack either way.
     */
    public void addFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction tx =  requireActivity().getSupportFragmentManager().beginTransaction();
        tx.add(R.id.view_container, fragment).addToBackStack(null);
        if (addToBackStack) {
            tx.commitAllowingStateLoss();
        } else {
            tx.commit();
        }
    }

    /**
     * Uses the manager holding this fragment; if the first commit throws, a fresh transaction is
     * committed allowing state loss so the replacement still happens.
     */
    public void showFragment(BaseFragment fragment){
        try {
            this.getFragmentManager().beginTransaction().replace(R.id.view_container,fragment).addToBackStack(null).commit();
        }catch (Exception e){
            this.getFragmentManager().beginTransaction().replace(R.id.view_container,fragment).addToBackStack(null).commitAllowingStateLoss();
            e.printStackTrace();
        }
    }
    /**
     * The same animation pair plays on enter and on back-stack pop; an IllegalStateException, from
     * a commit after state save or from requireActivity when detached, is only logged and the
     * fragment is not shown.
     */
    public void replaceFragmentAnimated(BaseFragment fragment, boolean addToBackStack){
        try{
            FragmentTransaction tx =  requireActivity().getSupportFragmentManager().beginTransaction();
            tx.setCustomAnimations(R.anim.animation_left_to_right,R.anim.animation_right_to_left,R.anim.animation_left_to_right,R.anim.animation_right_to_left).replace(R.id.view_container,fragment).addToBackStack(null);
            if(addToBackStack){
                tx.commitAllowingStateLoss();
            }else {
                tx.commit();
            }
        }catch (IllegalStateException exception){
            exception.printStackTrace();
        }
    }
    public void addFragmentAnimated(BaseFragment fragment, boolean addToBackStack){
        try{
            FragmentTransaction tx =  requireActivity().getSupportFragmentManager().beginTransaction();
            tx.setCustomAnimations(R.anim.animation_left_to_right,R.anim.animation_right_to_left,R.anim.animation_left_to_right,R.anim.animation_right_to_left).add(R.id.view_container,fragment).addToBackStack(null);
            if(addToBackStack){
                tx.commitAllowingStateLoss();
            }else {
                tx.commit();
            }
        }catch (IllegalStateException exception){
            exception.printStackTrace();
        }
    }
    /**
     * Builds the same add transaction as addFragmentAnimated.
     */
    public void addFragmentAnimatedStacked(BaseFragment fragment, boolean addToBackStack){
        try{
            FragmentTransaction tx =  requireActivity().getSupportFragmentManager().beginTransaction();
            tx.setCustomAnimations(R.anim.animation_left_to_right,R.anim.animation_right_to_left,R.anim.animation_left_to_right,R.anim.animation_right_to_left).add(R.id.view_container,fragment).addToBackStack(null);
            if(addToBackStack){
                tx.commitAllowingStateLoss();
            }else {
                tx.commit();
            }
        }catch (IllegalStateException exception){
            exception.printStackTrace();
        }
    }
    /**
     * Layouts without R.id.toolbar skip this, and getToolbar then returns null.
     */
    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(view -> {
                onBackClicked(view);
            });
            //to set the save menu on the toolbar
            toolbar.inflateMenu(R.menu.menu_save);
        }
    }

    private void onBackClicked(View view) {
        navigateBack();
    }

    /**
     * Pops this fragment's manager back stack, undoing the last transaction added by the helpers
     * above.
     */
    private void navigateBack() {
        MediaUtils.beforeNavigateBack(getActivity());
        this.getFragmentManager().popBackStack();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * getView is null before onCreateView returns and after the view is destroyed, so call this
     * only between those points.
     */
    public <T extends View> T findViewById(@IdRes int i) {
        return this.getView().findViewById(i);
    }
}
