/*
 * Creates view models by finding a provider for the requested class in an injected map and asking
 * it for an instance.
 */
package com.samsung.android.app.simplesharing.presentation;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Makes the newest screens' view models with what they are given.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Map<Class<?>, Provider<ViewModel>> viewModels;

    @Inject
    public ViewModelFactory(Map<Class<?>, Provider<ViewModel>> viewModels) {
        this.viewModels = viewModels;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Lookup is by exact class, so an unbound class throws; the unchecked cast relies on each
        // entry yielding its key's type.
        Provider<ViewModel> provider = viewModels.get(modelClass);
        if (provider == null) {
            throw new IllegalArgumentException("unknown view model " + modelClass);
        }
        return (T) provider.get();
    }
}
