/*
 * Lets the teacher pick an image, previews it and attaches it to the post with an optional
 * caption. The picked content is copied into the app's cache directory, and mPhoto holds that
 * copy. The confirm button writes the file's path and the caption into mNewsPost only when a photo
 * is held; otherwise the missing dialog shows.
 */
package br.com.quanedor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.quanedor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The photo post: the teacher picks an image and may add a caption. The image is copied to a local file
 * whose path the post carries as its image URL; the send path uploads it.
 */
public class PostPhotoFragment extends BasePostDialog {

    /**
     * Marks this fragment's pick request, so onActivityResult handles only the result that matches
     * it.
     */
    private static final int REQUEST_PICK_PHOTO = 7;

    private ImageView mPreview;
    private EditText mCaption;
    private File mPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.post_fragment_photo, container, false);
        mPreview = (ImageView) rootView.findViewById(R.id.photo_preview);
        mCaption = (EditText) rootView.findViewById(R.id.edit_text_message_photo);

        rootView.findViewById(R.id.button_pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(pick, REQUEST_PICK_PHOTO);
            }
        });
        rootView.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a picked photo, nothing is written into the post.
                if (mPhoto == null) {
                    showMissingDialog();
                } else {
                    // The post is only filled in at confirm, so picking again replaces the photo
                    // and cancel leaves mNewsPost unchanged.
                    mNewsPost.setImageURL(mPhoto.getPath());
                    mNewsPost.setMessage(mCaption.getText().toString());
                    showConfirmDialog("");
                }
            }
        });
        rootView.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDismissDialog();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no URI leaves any previously picked photo in place.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                mPhoto = copyToLocalFile(data.getData());
                // decodeFile returns null for content it cannot decode, which leaves the preview
                // blank while mPhoto still points to the copied file.
                mPreview.setImageBitmap(BitmapFactory.decodeFile(mPhoto.getPath()));
            } catch (IOException e) {
                // mPhoto is cleared on a copy failure, so a later confirm shows the missing dialog
                // instead of sending a broken path.
                mPhoto = null;
                mListener.onErrorRequest(e);
            }
        }
    }

    private File copyToLocalFile(Uri uri) throws IOException {
        // The name comes from the current millisecond time, so each pick writes a new file in the
        // cache directory; earlier copies are not removed here.
        File file = new File(getActivity().getCacheDir(), "foto_" + System.currentTimeMillis() + ".jpg");
        InputStream in = getActivity().getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
