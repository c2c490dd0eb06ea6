/*
 * Exposes the quiz interaction layout through a QuizView root, a RecyclerView of answers and an
 * AppCompatEditText. Either inflate overload creates the root and delegates to bind, which finds
 * both children in order and throws a NullPointerException naming the first one it cannot find.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.QuizView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewInteractionQuizBinding implements ViewBinding {

    private  final QuizView rootView;

    public final RecyclerView answersRecyclerView;

    public final AppCompatEditText quizQuestionEditView;

    private ViewInteractionQuizBinding(final QuizView rootView,
                                       final RecyclerView answersRecyclerView,
                                       final AppCompatEditText quizQuestionEditView) {
        this.rootView = rootView;
        this.answersRecyclerView = answersRecyclerView;
        this.quizQuestionEditView = quizQuestionEditView;
    }

    @Override
    public QuizView getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's own layout attributes have no container to produce layout params
     * from, and the view comes back detached for the caller to place.
     */
    public static ViewInteractionQuizBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    public static ViewInteractionQuizBinding inflate(final LayoutInflater inflater,
                                                     final ViewGroup parent,
                                                     final boolean attachToParent) {
        final View root = inflater.inflate(R.layout.view_interaction_quiz, parent, false);

        // addView is used instead of letting the inflater attach, so the same root that bind
        // receives is the one added; parent must be non-null here.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);

    }

    public static ViewInteractionQuizBinding bind(final View rootView) {

        // ID of the view being looked up, reported if it is missing
        int id = R.id.answersRecyclerView;
        final RecyclerView answersRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (answersRecyclerView != null) {
            id = R.id.quizQuestionEditView;
            // Looked up only after the RecyclerView was found, so a layout missing both reports
            // the RecyclerView ID.
            final AppCompatEditText quizQuestionEditView = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
            if (quizQuestionEditView != null) {
                return new ViewInteractionQuizBinding((QuizView) rootView,
                                            answersRecyclerView,
                                            quizQuestionEditView);
            }
        }

        // Builds the error from the ID held at the failed step, for example
        // R.id.quizQuestionEditView when only the question field is absent.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }


}
