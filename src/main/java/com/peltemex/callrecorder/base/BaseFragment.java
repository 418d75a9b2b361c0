/*
 * Base class for data-bound fragments that work with a presenter. onCreate passes non-null
 * arguments to readArguments. The final onCreateView inflates the getLayoutId layout into binding,
 * and the final onViewCreated runs initBinding, createPresenter and setupViews in that order.
 * Because both view callbacks are final, subclasses customize only through these hooks, so
 * setupViews can use presenter but initBinding cannot. onDestroy detaches the presenter's view and
 * unbinds the binding.
 */
package com.peltemex.callrecorder.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment<T extends BasePresenter, B extends ViewDataBinding> extends Fragment {

    protected T presenter;
    protected B binding;
    protected View view;
    /**
     * Bound to the main looper, so runnables that subclasses post to it run on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    protected abstract int getLayoutId();

    protected abstract void initBinding(B binding);

    protected abstract void setupViews();

    public abstract T createPresenter();

    public void setTitle(String title) {
        Activity activity = getBaseActivity();
        // getActivity returns null while the fragment is not attached, so the title is then
        // dropped.
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    public T getPresenter() {
        return presenter;
    }


    public AppCompatActivity getBaseActivity() {
        // The cast assumes the host activity is an AppCompatActivity; any other host throws
        // ClassCastException.
        return (AppCompatActivity) getActivity();
    }

    public void readArguments(Bundle arguments) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            readArguments(arguments);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        view = binding.getRoot();
        return view;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        binding.unbind();
        view = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBinding(binding);
        presenter = createPresenter();
        setupViews();
    }
}
