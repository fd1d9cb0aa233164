/*
 * Lets the libGDX AssetManager load a whole level directory as one LevelLoader asset. Parsing runs
 * in loadAsync, which the manager calls off the render thread, and the result is parked in a field
 * until loadSync hands it over.
 */
package ua.dalmetix.squarepuzzle;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.io.IOException;

public final class LevelAssetLoader
extends AsynchronousAssetLoader<LevelLoader, LevelAssetLoader.LevelLoaderParameter> {
    private LevelLoader level;

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, LevelLoaderParameter parameter) {
        // Null tells the AssetManager there are no dependencies to load first.
        return null;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, LevelLoaderParameter parameter) {
        this.level = new LevelLoader(file);
    }

    @Override
    public LevelLoader loadSync(AssetManager manager, String fileName, FileHandle file, LevelLoaderParameter parameter) {
        // The field is cleared before returning, so the loader keeps no reference once the asset
        // is handed over; a call with no preceding loadAsync throws.
        LevelLoader r = this.level;
        this.level = null;
        if (r == null) {
            throw new NullPointerException();
        }
        return r;
    }

    public static final class LevelLoaderParameter
    extends AssetLoaderParameters<LevelLoader> {
        public static final LevelLoaderParameter DEFAULT = new LevelLoaderParameter();

        private LevelLoaderParameter() {
        }
    }

    public LevelAssetLoader(FileHandleResolver resolver) {
        super(resolver);
    }
}
