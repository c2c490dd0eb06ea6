/*
 * Wraps the question interaction layout, a QuestionView root with two required EditText children,
 * in an object with final fields. inflate produces the root view and passes it to bind, which
 * either returns a complete binding or throws a NullPointerException naming the missing ID.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.QuestionView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewInteractionQuestionBinding implements ViewBinding {

    private  final QuestionView rootView;

    public final EditText answerEditView;

    public final EditText questionEditView;

    private ViewInteractionQuestionBinding(final QuestionView rootView,
                                           final EditText answerEditView,
                                           final EditText questionEditView) {
        this.rootView = rootView;
        this.answerEditView = answerEditView;
        this.questionEditView = questionEditView;
    }

    @Override
    public QuestionView getRoot() {
        return rootView;
    }

    public static ViewInteractionQuestionBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    public static ViewInteractionQuestionBinding inflate(final LayoutInflater inflater,
                                                         final ViewGroup parent,
                                                         final boolean attachToParent) {
        // Giving the inflater the parent while passing false lets the root's layout attributes be
        // resolved against that container without attaching it yet.
        final View root = inflater.inflate(R.layout.view_interaction_question, parent, false);

        // A true attachToParent with a null parent fails inside this addView call, so callers must
        // pair them.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);

    }

    public static ViewInteractionQuestionBinding bind(final View rootView) {

        // ID of the view being looked up, reported if it is missing
        int id = R.id.answerEditView;
        // The lookup covers the root's children and their descendants. A view with this ID that is
        // not an EditText fails the cast before the null check.
        final EditText answerEditView = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (answerEditView != null) {
            id = R.id.questionEditView;
            final EditText questionEditView = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (questionEditView != null) {
                // Casting here means a root that is not a QuestionView is rejected only after both
                // children were found.
                return new ViewInteractionQuestionBinding((QuestionView) rootView,
                                            answerEditView,
                                            questionEditView);
            }
        }

        // id still holds whichever of the two IDs returned null, and getResourceName turns it into
        // a readable resource name for the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }


}
