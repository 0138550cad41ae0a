/*
 * Drives one chat screen. onCreateView reads the target from the arguments and wires the input
 * bar. It then gets the presenter and adapter from the subclass, registers a send listener with
 * IMApi and loads the history through the presenter. Every outgoing message (text, a picked or
 * camera picture, or JSON user data) is created by the presenter and appended to the adapter at
 * once. The send listener only redraws rows when IMApi reports a result, and shows a toast on
 * failure. Resend and delete go through a confirm dialog. The listener is removed in
 * onDestroyView, matching its registration in onCreateView.
 */
package com.pingan.im.imlibrary.business.p2p.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenralia.im.R;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.pingan.im.imlibrary.base.IMApi;
import com.pingan.im.imlibrary.business.bean.IMEsfMsgBean;
import com.pingan.im.imlibrary.business.bean.IMHouseInfoBean;
import com.pingan.im.imlibrary.business.p2p.adapter.LibAbsChatPageAdapter;
import com.pingan.im.imlibrary.business.p2p.presenter.IChatPagePresenter;
import com.projectzero.android.library.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The chat with one user ("user" argument) or group ("room" argument): the message list, the input
 * bar (voice/text switch, text field, emotions, more, send) and the more panel. The subclass gives
 * the adapter, the presenter, the icons, the more panel and the dialogs.
 */
@SuppressLint("ValidFragment")
public abstract class AbsBaseChatPageFragment extends Fragment
        implements LibAbsChatPageAdapter.MessageItemClick, LibAbsChatPageAdapter.MessageItemLongClick {

    /**
     * Request codes that onActivityResult tells apart; any code other than REQUEST_CAMERA with
     * RESULT_OK is handled as a gallery result.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    /** The FileProvider the app declares for camera photos (the one H5Activity uses). */
    private static final String FILE_PROVIDER = "com.mapshine.manpanxiang.common.utils.GenericFileProvider";

    protected GotyeUser chatUser;
    protected GotyeGroup chatGroup;
    protected int chatType;

    private IChatPagePresenter presenter;
    private LibAbsChatPageAdapter adapter;
    private ListView messageList;
    private EditText input;
    private TextView switchView;
    private TextView emotionView;
    private View morePanel;
    private boolean voiceMode;
    /**
     * Set by takeCamera before the camera starts and read back in onActivityResult, because the
     * camera returns no file data when EXTRA_OUTPUT is given.
     */
    private String cameraPath;

    public AbsBaseChatPageFragment(int chatType) {
        this.chatType = chatType;
    }

    /** Fills the frame above the messages (customFrameLayoutId) when the chat has one. */
    protected abstract void initCustomFrameLayoutView(int customFrameLayoutId);

    /** Runs once the history is in the list. */
    protected abstract void aftergetMessage();

    protected abstract View getMoreLayout();

    protected abstract void stopRefreshAndShowDialog();

    protected abstract void showLoadingDialog();

    protected abstract void closeLoadingDialog();

    protected abstract void setTitle(String targetName);

    protected abstract void showDialog(String title, String dialogContent, View.OnClickListener leftListener, View.OnClickListener rightListener);

    protected abstract void closeDialog();

    protected abstract IChatPagePresenter getChatPagePresenterImpl();

    protected abstract LibAbsChatPageAdapter getChatPageAdapter();

    protected abstract void handlerSendTextIcon(TextView audioOrTextSwitchIv);

    protected abstract void handlerNotmalIcon(TextView audioOrTextSwitchIv);

    protected abstract void handlerEmotionsIcon(TextView emojiconIv);

    protected abstract void handlerMoreTypeIcon(TextView moreTypeIcon);

    protected abstract void handlerSendVoiceIcon(TextView audioOrTextSwitchIv);

    public abstract void showToast(String msg);

    /** Sends datas (a house) to chatTarget, the chat's user name or group id. */
    public abstract void sendHouseMessage(Object datas, String chatTarget);

    /** Offers datas (a list of houses) for sending to chatTarget. */
    public abstract void sendEsfHouseMessage(Object datas, String chatTarget);

    private final GotyeDelegate sendDelegate = new GotyeDelegate() {
        @Override
        public void onSendMessage(int code, GotyeMessage message) {
            // Any send result redraws all rows, so status marks such as the progress bar or resend
            // mark are shown again for the current status.
            adapter.notifyDataSetChanged();
            if (code != GotyeAPI.CODE_OK) {
                showToast(getString(R.string.chat_send_failed));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Either argument may be absent, and a null chatUser means a group chat; at least one must
        // be present, or setTitle below throws.
        chatUser = (GotyeUser) getArguments().getSerializable("user");
        chatGroup = (GotyeGroup) getArguments().getSerializable("room");
        View view = inflater.inflate(R.layout.lib_fragment_chat_page, container, false);
        messageList = view.findViewById(R.id.lv_chat_messages);
        input = view.findViewById(R.id.et_chat_input);
        switchView = view.findViewById(R.id.tv_chat_switch);
        emotionView = view.findViewById(R.id.tv_chat_emotion);
        TextView moreView = view.findViewById(R.id.tv_chat_more);
        morePanel = view.findViewById(R.id.fl_chat_more);

        // The subclass sets up the custom frame, icons and more panel content before the
        // listeners; getMoreLayout's view is added once per view creation.
        initCustomFrameLayoutView(R.id.fl_chat_custom);
        handlerSendVoiceIcon(switchView);
        handlerEmotionsIcon(emotionView);
        handlerMoreTypeIcon(moreView);
        ((ViewGroup) morePanel).addView(getMoreLayout());
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips which icon the switch shows, through setVoiceMode.
                setVoiceMode(!voiceMode);
            }
        });
        emotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening emotions leaves voice mode and closes the more panel, so only one input
                // panel is shown.
                setVoiceMode(false);
                morePanel.setVisibility(View.GONE);
                handlerNotmalIcon(emotionView);
                input.requestFocus();
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the more panel open and shut.
                morePanel.setVisibility(morePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        view.findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored; the trimmed text is sent, and the
                // field is cleared only after a send.
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    adapter.addMsgToBottom(presenter.sendTextMessage(getChatTarget(), text));
                    input.setText("");
                }
            }
        });

        // Presenter and adapter are fetched after the click listeners are wired; this is safe
        // because the listeners read them only when clicked.
        presenter = getChatPagePresenterImpl();
        adapter = getChatPageAdapter();
        messageList.setAdapter(adapter);
        // Registered here and removed in onDestroyView, so each view creation adds exactly one
        // listener.
        IMApi.getInstance().addListener(sendDelegate);
        if (chatUser != null) {
            // the host takes the title from the detail (onGetUserDetail)
            IMApi.getInstance().getUserDetail(chatUser, true);
        }
        // The title is the group name for a group chat, else the user's account name.
        setTitle(chatGroup != null ? chatGroup.getGroupName() : chatUser.getName());
        loadMessages();
        return view;
    }

    @Override
    public void onDestroyView() {
        IMApi.getInstance().removeListener(sendDelegate);
        super.onDestroyView();
    }

    /** The user of a single chat, else the group. */
    private GotyeChatTarget getChatTarget() {
        return chatUser != null ? chatUser : chatGroup;
    }

    private void loadMessages() {
        // Loading is synchronous: the dialog is shown and closed around a direct presenter call on
        // the calling thread.
        showLoadingDialog();
        adapter.setMessages(presenter.getMessageList(getChatTarget()));
        closeLoadingDialog();
        stopRefreshAndShowDialog();
        aftergetMessage();
        // Scrolls to the newest message, the last one in the list.
        messageList.setSelection(adapter.getCount() - 1);
    }

    private void setVoiceMode(boolean voice) {
        voiceMode = voice;
        if (voice) {
            handlerSendTextIcon(switchView);
        } else {
            handlerSendVoiceIcon(switchView);
        }
    }

    /** Picks a picture from the gallery and sends it. */
    protected void takePic() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Takes a photo with the camera and sends it. */
    protected void takeCamera() {
        // The photo goes to DCIM/Camera under a time-stamped name, so repeated shots do not
        // overwrite each other.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File photo = new File(dir, "IM_" + System.currentTimeMillis() + ".jpg");
        cameraPath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is handed over as a content URI through the FileProvider, with read and write
        // grants, so the camera app can write into it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), FILE_PROVIDER, photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick sends nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = requestCode == REQUEST_CAMERA ? cameraPath : copyToCache(data.getData());
        // The path is null when the gallery copy failed, and the toast has already been shown in
        // that case.
        if (path != null) {
            morePanel.setVisibility(View.GONE);
            adapter.addMsgToBottom(presenter.sendImageMessage(getChatTarget(), path));
        }
    }

    /** The picked picture as a file of the app's own, or null when it cannot be read. */
    private String copyToCache(Uri uri) {
        // Copying gives the presenter a file path the app can read, which a content URI is not;
        // the name is time-stamped to stay unique.
        File file = new File(getActivity().getCacheDir(), "im_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns no more bytes; try-with-resources closes
            // both streams.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            showToast(getString(R.string.chat_send_failed));
            return null;
        }
    }

    /** Sends a house card (msgType 2). */
    protected void sendHouseInfoMessage(IMHouseInfoBean houseInfo) {
        // msgType is forced to 2 before serializing, so the adapter shows the message as a house
        // card (row 4 received, 10 sent).
        houseInfo.setMsgType(2);
        adapter.addMsgToBottom(presenter.sendUserDataMessage(getChatTarget(), JsonUtil.toJSONString(houseInfo)));
    }

    /** Sends a list of second-hand houses (the bean's msgType is 5). */
    protected void sendEsfHouseInfoMessage(IMEsfMsgBean esfMsgBean) {
        // Sent as is, so the bean's own msgType decides the row type; 5 gives rows 14 and 15.
        adapter.addMsgToBottom(presenter.sendUserDataMessage(getChatTarget(), JsonUtil.toJSONString(esfMsgBean)));
    }

    @Override
    public void onResendCLick(final GotyeMessage message) {
        // The first listener confirms: it resends through the presenter, then redraws rows. The
        // second only closes the dialog.
        showDialog(null, getString(R.string.chat_resend), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                presenter.resendMessage(message);
                adapter.notifyDataSetChanged();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    @Override
    public void onAddressLongClick(GotyeMessage message, String type, int position) {
        // Address and house long presses both lead to the same delete confirmation.
        confirmDelete(message, position);
    }

    @Override
    public void onHouseLongClick(GotyeMessage message, String type, int position) {
        confirmDelete(message, position);
    }

    private void confirmDelete(final GotyeMessage message, final int position) {
        showDialog(null, getString(R.string.chat_delete_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                // Deletes through the presenter, then removes the row at the position captured
                // when the long press happened.
                presenter.deleteMessage(message);
                adapter.deleteMessage(position);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }
}
