package com.torvirix.delta.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvirix.delta.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the layout views, attaches the click handlers and runs the annotated methods
 * on their threads.
 */
public final class LifezoneEditionFragment_
    extends LifezoneEditionFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed only while init_ runs, so the registration there
        // attaches to it. The previous one is restored afterwards so other instances are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence. The layout is inflated only if it returns
        // null. attachToRoot is false because the fragment manager attaches the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lifezone_edition, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are dropped with the view so the old hierarchy is not kept alive.
        // Code touching them after this sees null.
        contentView_ = null;
        radiator_list = null;
        lifezone_color = null;
        lifezone_name = null;
        color_editor = null;
        editor = null;
        red = null;
        blue = null;
        green = null;
        orange = null;
        brown = null;
        grey = null;
        yellow = null;
        purple = null;
        pink = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the fields and then calls afterViews. afterViews
        // therefore runs each time a view is created, not once per fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LifezoneEditionFragment_ .FragmentBuilder_ builder() {
        return new LifezoneEditionFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        radiator_list = ((ListView) hasViews.findViewById(R.id.radiator_list));
        lifezone_color = ((ImageView) hasViews.findViewById(R.id.lifezone_color));
        lifezone_name = ((EditText) hasViews.findViewById(R.id.lifezone_name));
        color_editor = hasViews.findViewById(R.id.color_editor);
        editor = hasViews.findViewById(R.id.editor);
        red = ((ImageView) hasViews.findViewById(R.id.red));
        blue = ((ImageView) hasViews.findViewById(R.id.blue));
        green = ((ImageView) hasViews.findViewById(R.id.green));
        orange = ((ImageView) hasViews.findViewById(R.id.orange));
        brown = ((ImageView) hasViews.findViewById(R.id.brown));
        grey = ((ImageView) hasViews.findViewById(R.id.grey));
        yellow = ((ImageView) hasViews.findViewById(R.id.yellow));
        purple = ((ImageView) hasViews.findViewById(R.id.purple));
        pink = ((ImageView) hasViews.findViewById(R.id.pink));
        View view_send = hasViews.findViewById(R.id.send);
        View view_close = hasViews.findViewById(R.id.close);
        View view_select_color = hasViews.findViewById(R.id.select_color);
        View view_cancel = hasViews.findViewById(R.id.cancel);
        // A handler is attached only when the id exists in the layout. A missing view is skipped
        // rather than failing.
        if (view_send!= null) {
            view_send.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.send();
                }
            });
        }
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.close();
                }
            });
        }
        if (lifezone_color!= null) {
            lifezone_color.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.lifezone_color();
                }
            });
        }
        if (red!= null) {
            red.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.red(view);
                }
            });
        }
        if (blue!= null) {
            blue.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.blue(view);
                }
            });
        }
        if (green!= null) {
            green.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.green(view);
                }
            });
        }
        if (orange!= null) {
            orange.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.orange(view);
                }
            });
        }
        if (brown!= null) {
            brown.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.brown(view);
                }
            });
        }
        if (grey!= null) {
            grey.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.grey(view);
                }
            });
        }
        if (yellow!= null) {
            yellow.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.yellow(view);
                }
            });
        }
        if (purple!= null) {
            purple.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.purple(view);
                }
            });
        }
        if (pink!= null) {
            pink.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.pink(view);
                }
            });
        }
        if (view_select_color!= null) {
            view_select_color.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.select_color();
                }
            });
        }
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LifezoneEditionFragment_.this.cancel();
                }
            });
        }
        // Called last so every field and listener is in place before afterViews reads them.
        afterViews();
    }

    @Override
    void handleUIRefreshment() {
        // Posts the base method to the main thread with no delay, so it may run after the current
        // event finishes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LifezoneEditionFragment_.super.handleUIRefreshment();
            }

        }
        , 0L);
    }

    @Override
    void launchLifezoneEdition() {
        // Runs the base method off the main thread. Any throwable goes to the default uncaught
        // exception handler rather than being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LifezoneEditionFragment_.super.launchLifezoneEdition();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the fragment and passes the collected arguments through setArguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<LifezoneEditionFragment_ .FragmentBuilder_, LifezoneEditionFragment>
    {


        @Override
        public LifezoneEditionFragment build() {
            LifezoneEditionFragment_ fragment_ = new LifezoneEditionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
