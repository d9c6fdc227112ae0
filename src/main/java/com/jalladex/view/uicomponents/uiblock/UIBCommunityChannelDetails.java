/*
 * Builds a scrollable details list for a community channel and wires its buttons to channel
 * membership requests. setParams makes a fresh UIBListAdapter2 on each call and packs the params,
 * controller and adapter into one ChannelDetailsAdapterSourceData. The fill helpers then append
 * rows in a fixed order: a header with image, name and optional description; an optional members
 * section; and, when enabled, action buttons picked from the channel's membership state. Buttons
 * for destructive choices open a confirmation dialog first. Each confirmed action sets
 * loadingCallback to true, sends one web service request, and sets it back to false in that
 * request's result callback.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.chat.AppController;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.RERippleTouchFeedbackView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.AbstractRecyclerAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration.DividerProvider;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelMember;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.ChannelMembershipData;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.social.ChannelPermissions;
import com.jalladex.view.page.channel.members.ChannelMembersPage;
import com.jalladex.view.uicomponents.UIBListAdapter2;

import java.util.ArrayList;
import java.util.List;

public class UIBCommunityChannelDetails extends AbstractUIB<UIBCommunityChannelDetails.Params> {

    public static final int MAX_MEMBERS_PREVIEW_COUNT = 3;

    /**
     * Passed to getString as the format argument so the localized template keeps a findable
     * marker. addInviterHintTextForButtonsToAdapter then swaps the marker for the real inviter
     * name and bolds it.
     */
    private static final String INVITER_PARAM_STRING_TOKEN = "___INVITER_NAME___";

    /**
     * Assigned in initView and read in setParams, so the layout must be inflated and initView run
     * before any setParams call reaches setAdapter.
     */
    private RecyclerView mainListView;

    public UIBCommunityChannelDetails(@NonNull Context context) {
        super(context);
    }

    /**
     * Cancelling is not immediate: the request is only cancelled when the user confirms. The
     * dialog's yes runnable calls the confirm step, and the no button just closes the dialog.
     */
    private void actionCancelChannelJoinRequest(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(_sourceData.controller.getMainActivity());
        dialogBuilder.setTitleRes(R.string.cancel_request_action_prompt_title);
        dialogBuilder.setMessageRes(R.string.cancel_request_action_prompt_message);
        dialogBuilder.setYesText(R.string.cancel);
        dialogBuilder.setNoText(R.string.no);
        dialogBuilder.setYesRunnable(new Runnable() {
            @Override
            public void run() {
                actionCancelChannelJoinRequestConfirm(_sourceData);
            }
        });
        ViewUtils.showDialogAsync(dialogBuilder);
    }

    /**
     * The cancel request targets the pending request id from the channel's membership data, not
     * the channel id. Loading is switched on before the call and off once requestResult fires,
     * whatever the _isRefresh flag says.
     */
    private void actionCancelChannelJoinRequestConfirm(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        ResultCallback2.result(_sourceData.loadingCallback, true);

        _sourceData.controller.getWebserviceAPISubController().cancelChannelMembershipRequest(_sourceData.channel.membership_data.pending_membership_request_id, new DeleteRequestCallBack<ChannelMembershipRequest>() {
            @Override
            protected void requestResult(boolean _isRefresh) {
                ResultCallback2.result(_sourceData.loadingCallback, false);
            }
        });
    }

    /**
     * Serves both the open-channel join button and the closed-channel request-to-join button. Both
     * send the same joinChannel call with the channel id, and there is no confirmation dialog.
     */
    private void actionJoinChannel(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        ResultCallback2.result(_sourceData.loadingCallback, true);

        _sourceData.controller.getWebserviceAPISubController().joinChannel(_sourceData.channel.id, new PostRequestCallBack<PlainTextResource>() {
            @Override
            protected void requestResult(@Nullable PlainTextResource _result) {
                ResultCallback2.result(_sourceData.loadingCallback, false);
            }
        });
    }

    /**
     * Leaving a channel goes through a confirmation prompt; only the yes button reaches
     * actionLeaveChannelConfirm.
     */
    private void actionLeaveChannel(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(_sourceData.controller.getMainActivity());
        dialogBuilder.setMessageRes(R.string.leave_channel_prompt_message);
        dialogBuilder.setYesText(R.string.action_leave);
        dialogBuilder.setNoText(R.string.cancel);
        dialogBuilder.setYesRunnable(new Runnable() {
            @Override
            public void run() {
                actionLeaveChannelConfirm(_sourceData);
            }
        });
        ViewUtils.showDialogAsync(dialogBuilder);
    }

    /**
     * Sends the leave request for this channel id, with the loading flag on until the delete
     * callback runs.
     */
    private void actionLeaveChannelConfirm(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        ResultCallback2.result(_sourceData.loadingCallback, true);

        _sourceData.controller.getWebserviceAPISubController().leaveChannel(_sourceData.channel.id, new DeleteRequestCallBack<ChannelMember>() {
            @Override
            protected void requestResult(boolean _isRefresh) {
                ResultCallback2.result(_sourceData.loadingCallback, false);
            }
        });
    }

    /**
     * The two answers are handled differently: accepting an invitation sends the response at once,
     * while declining first asks for confirmation in a dialog.
     */
    private void actionRespondToChannelInvitation(final @NonNull ChannelDetailsAdapterSourceData _sourceData, final boolean _approve) {
        if (_approve) {
            actionRespondToChannelInvitationConfirm(_sourceData, true);
        } else {
            ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(_sourceData.controller.getMainActivity());
            dialogBuilder.setMessageRes(R.string.decline_invite_prompt_message);
            dialogBuilder.setYesText(R.string.decline);
            dialogBuilder.setNoText(R.string.cancel);
            dialogBuilder.setYesRunnable(new Runnable() {
                @Override
                public void run() {
                    actionRespondToChannelInvitationConfirm(_sourceData, false);
                }
            });
            ViewUtils.showDialogAsync(dialogBuilder);
        }
    }

    /**
     * The invitation is answered by its pending request id, with _approve choosing accept or
     * decline in the PUT request. Loading stays on until the PUT callback returns.
     */
    private void actionRespondToChannelInvitationConfirm(final @NonNull ChannelDetailsAdapterSourceData _sourceData,
                                                         final boolean _approve) {
        ResultCallback2.result(_sourceData.loadingCallback, true);

        _sourceData.controller.getWebserviceAPISubController().respondToChannelInvitation(_sourceData.channel.membership_data.pending_membership_request_id, _approve, new PutRequestCallBack<PlainTextResource>() {
            @Override
            protected void requestResult(@Nullable PlainTextResource _result) {
                ResultCallback2.result(_sourceData.loadingCallback, false);
            }
        });
    }

    /**
     * Chooses one button set from the membership data. For example, role_type -1 with pending id
     * -1 and can_join_without_approval true gives the join button. role_type -1 with pending id 5
     * and request type 1 gives accept/decline, and type 2 gives cancel request. Any role_type
     * other than -1 gives leave.
     */
    private void addBottomActionsToAdapter(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        if (! _sourceData.displayBottomActionButtons) {
            return;
        }

        // The spacer section is added before the branch. So a non-member with a pending request
        // whose type is neither 1 nor 2 gets only this empty section and no buttons.
        addEmptySectionToAdapter(_sourceData);

        if (_sourceData.channel.membership_data.role_type == -1) {
            if (_sourceData.channel.membership_data.pending_membership_request_id == -1) {//non member without pending request
                if (_sourceData.channel.membership_data.can_join_without_approval) {
                    addBottomActionsToAdapterForNonMemberOpen(_sourceData);
                } else {
                    addBottomActionsToAdapterForNonMemberClosed(_sourceData);
                }
            } else {//invited or requested membership object
                if (_sourceData.channel.membership_data.pending_membership_request_type == 1) {
                    addBottomActionsToAdapterForNonMemberInvited(_sourceData);
                } else if (_sourceData.channel.membership_data.pending_membership_request_type == 2) {
                    addBottomActionsToAdapterForNonMemberRequested(_sourceData);
                }
            }
        } else {//member
            addBottomActionsToAdapterForMember(_sourceData);
        }
    }

    /**
     * Leave uses warning (red) colours in the outlined style, which sets it apart from the solid
     * buttons in the other branches.
     */
    private void addBottomActionsToAdapterForMember(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        _sourceData.rvAdapter.addItem(createUIBParams(_sourceData, R.string.leave_channel, true, false)
                .setOnClickListener(new ClickListener(AnalyticsEvent2.LEAVE_CHANNEL) {
                    @Override
                    public void onClickImpl(View _view, @NonNull ClickCallback _callback) {
                        actionLeaveChannel(_sourceData);
                        _callback.complete();
                    }
                }));
        addSeparatorToAdapter(_sourceData);
    }

    /**
     * A closed channel shows an explanatory hint above a solid blue request button. The button
     * calls the same joinChannel endpoint as the open-channel join.
     */
    private void addBottomActionsToAdapterForNonMemberClosed(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        addHintTextForButtonToAdapter(_sourceData, R.string.channel_join_action_hint);

        _sourceData.rvAdapter.addItem(createUIBParams(_sourceData, R.string.action_request_to_join, false, true)
                .setOnClickListener(new ClickListener(AnalyticsEvent2.REQUEST) {
                    @Override
                    public void onClickImpl(View _view, @NonNull ClickCallback _callback) {
                        actionJoinChannel(_sourceData);
                        _callback.complete();
                    }
                }));
        addSeparatorToAdapter(_sourceData);
    }

    private void addBottomActionsToAdapterForNonMemberInvited(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        // The inviter name comes from the separately supplied request object. When that object is
        // null the name is null and the hint is skipped, but the accept and decline buttons are
        // still added.
        addInviterHintTextForButtonsToAdapter(_sourceData, _sourceData.channelMembershipRequest == null ? null : _sourceData.channelMembershipRequest.creator_info.name);

        // The margins are asymmetric (12 above and 4 below accept, 4 above and 12 below decline)
        // so the two buttons sit close together as one group while keeping the normal outer
        // spacing.
        _sourceData.rvAdapter.addItem(createUIBParams(_sourceData, R.string.accept, false, true).setButtonMarginTopDIP(12).setButtonMarginBottomDIP(4)
                .setOnClickListener(new ClickListener(AnalyticsEvent2.ACCEPT) {
                    @Override
                    public void onClickImpl(View _view, @NonNull ClickCallback _callback) {
                        actionRespondToChannelInvitation(_sourceData, true);
                        _callback.complete();
                    }
                }));

        // Decline is solid and red (warning), so it is as prominent as accept but in a different
        // colour.
        _sourceData.rvAdapter.addItem(createUIBParams(_sourceData, R.string.decline, true, true).setButtonMarginTopDIP(4).setButtonMarginBottomDIP(12)
                .setOnClickListener(new ClickListener(AnalyticsEvent2.DECLINE) {
                    @Override
                    public void onClickImpl(View _view, @NonNull ClickCallback _callback) {
                        actionRespondToChannelInvitation(_sourceData, false);
                        _callback.complete();
                    }
                }));

        addSeparatorToAdapter(_sourceData);
    }

    /**
     * Open channels need no hint text: a single solid blue join button followed by a separator.
     */
    private void addBottomActionsToAdapterForNonMemberOpen(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        _sourceData.rvAdapter.addItem(createUIBParams(_sourceData, R.string.action_join_channel, false, true)
                .setOnClickListener(new ClickListener(AnalyticsEvent2.JOIN_CHANNEL) {
                    @Override
                    public void onClickImpl(View _view, @NonNull ClickCallback _callback) {
                        actionJoinChannel(_sourceData);
                        _callback.complete();
                    }
                }));
        addSeparatorToAdapter(_sourceData);
    }

    /**
     * A pending join request gets a hint plus an outlined blue cancel button. Cancelling goes
     * through the confirmation dialog in actionCancelChannelJoinRequest.
     */
    private void addBottomActionsToAdapterForNonMemberRequested(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        addHintTextForButtonToAdapter(_sourceData, R.string.channel_cancel_request_action_hint);

        _sourceData.rvAdapter.addItem(createUIBParams(_sourceData, R.string.action_cancel_request, false, false)
                .setOnClickListener(new ClickListener(AnalyticsEvent2.CANCEL_BUTTON) {
                    @Override
                    public void onClickImpl(View _view, @NonNull ClickCallback _callback) {
                        actionCancelChannelJoinRequest(_sourceData);
                        _callback.complete();
                    }
                }));

        addSeparatorToAdapter(_sourceData);
    }

    /**
     * Adds a blank spacer row. It is used to start the members section and the actions section.
     */
    private void addEmptySectionToAdapter(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        _sourceData.rvAdapter.addItem(new UIBListEmptySection.Params(context));
    }

    /**
     * The title max lines is set to Integer.MAX_VALUE so long channel names wrap instead of being
     * cut off. The image comes from ChannelPermissions.channelImage, not straight from a channel
     * field.
     */
    private void addHeaderInfoToAdapter(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        _sourceData.rvAdapter.addItem(new UIBImageRowItem.Params(_sourceData.controller.getMainActivity())
                .setImage(ChannelPermissions.channelImage(_sourceData.channel))
                .setHasImageOutline(false)
                .setTitle(_sourceData.channel.name)
                .setTitleMaxLines(Integer.MAX_VALUE));

        // The description row and its separator are added together, and only when the description
        // is non-empty. With no description, the header image row is followed directly by the next
        // section.
        if (! GeneralUtils.isEmpty(_sourceData.channel.description)) {
            _sourceData.rvAdapter.addItem(new UIBDescription.Params(_sourceData.controller.getMainActivity())
                    .setText(_sourceData.channel.description)
                    .setBackgroundColor(Color.WHITE));
            addSeparatorToAdapter(_sourceData);
        }
    }

    /**
     * Turns a string resource into a plain SpannedString, so fixed hints and the bold inviter hint
     * share one rendering path.
     */
    private void addHintTextForButtonToAdapter(final @NonNull ChannelDetailsAdapterSourceData _sourceData, final @StringRes int _textStringResId) {
        addHintTextForButtonToAdapter(_sourceData, new SpannedString(_sourceData.controller.getMainActivity().getString(_textStringResId)));
    }

    /**
     * A null text adds nothing, so callers can pass optional hints without checking them first.
     */
    private void addHintTextForButtonToAdapter(final @NonNull ChannelDetailsAdapterSourceData _sourceData, final @Nullable Spanned _text) {
        if (_text == null) {
            return;
        }

        // Hints are centred above their buttons on a white background. Description rows get no
        // divider, so the hint and its button read as one block.
        _sourceData.rvAdapter.addItem(new UIBDescription.Params(_sourceData.controller.getMainActivity())
                .setText(_text)
                .setTextGravity(Gravity.CENTER)
                .setBackgroundColor(Color.WHITE));
    }

    private void addInviterHintTextForButtonsToAdapter(final @NonNull ChannelDetailsAdapterSourceData _sourceData,
                                                       final @Nullable String _inviterName) {
        if (_inviterName == null) {
            return;
        }

        // Suppose the localized template resolved to "Invited by ___INVITER_NAME___." Then
        // startIndex would be 11. With an inviter name of "abc", endIndex is 11 + 3 = 14.
        String template = _sourceData.controller.getMainActivity().getString(R.string.channel_pending_request_hint, INVITER_PARAM_STRING_TOKEN);
        int startIndex = template.indexOf(INVITER_PARAM_STRING_TOKEN);
        int endIndex = startIndex + _inviterName.length();

        // Rebuilds the string as prefix + name + suffix, skipping the full marker length, so the
        // name takes the marker's place. In the example this gives "Invited by abc.", with
        // characters 11 to 14 bold and black.
        Spanned text = ViewUtils.simpleBoldColorSpan(template.substring(0, startIndex) + _inviterName + template.substring(startIndex + INVITER_PARAM_STRING_TOKEN.length()),
                Color.BLACK, startIndex, endIndex);
        addHintTextForButtonToAdapter(_sourceData, text);
    }

    /**
     * An empty list (including a null list, which ChannelDetailsAdapterSourceData turns into an
     * empty one) adds no section at all: no spacer and no title row.
     */
    private void addMembersToAdapter(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        if (_sourceData.channelMembers.isEmpty()) {
            return;
        }

        addEmptySectionToAdapter(_sourceData);
        _sourceData.rvAdapter.addItem(new UIBListSectionTitle.Params(_sourceData.controller.getMainActivity())
                .setTitleTextResId(R.string.members)
                .setActionButtonText(R.string.view_all)
                .setActionButtonAction(new ClickListener(AnalyticsEvent2.VIEW_ALL_MEMBERS) {
                    @Override
                    public void onClickImpl(View _view, @NonNull ClickCallback _callback) {
                        _sourceData.mainView.showPage(new ChannelMembersPage(_sourceData.mainView, _sourceData.channel.id));
                        _callback.complete();
                    }
                })
                .setBackgroundColor(Color.WHITE));

        // A row is appended for every member in the list it is given, each with a circular avatar
        // and the member name. The loop variable is final so each click listener opens its own
        // member.
        for (final ChannelMember m : _sourceData.channelMembers) {
            _sourceData.rvAdapter.addItem(new UIBImageRowItem.Params(_sourceData.controller.getMainActivity())
                    .setImage(new ImageLoader.ImageSource(m.member_info.image_url))
                    .setHasCircularImage(true)
                    .setTitle(m.member_info.name)
                    .setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
                        @Override
                        public void onClickImpl(View _view, @NonNull ClickCallback _callback) {
                            ChannelMembersPage.showMember(_sourceData.mainView, m);
                            _callback.complete();
                        }
                    }));
        }
    }

    /**
     * Separator rows are one of the three view types that get no divider from the provider set in
     * setParams, so they are not doubled up with a divider.
     */
    private void addSeparatorToAdapter(final @NonNull ChannelDetailsAdapterSourceData _sourceData) {
        _sourceData.rvAdapter.addItem(new UIBHorizontalSeparator.Params(context));
    }

    /**
     * Two flags choose the look. _warningStyle picks red or blue as the main colour. _solidStyle
     * picks white text on that colour with the full style, or coloured text on white with the
     * outlined style. The border always uses the main colour, and the row behind the button is
     * always white.
     */
    @NonNull
    private UIBButton.Params createUIBParams(final @NonNull ChannelDetailsAdapterSourceData _sourceData, final @StringRes int _buttonNameStringResId,
                                             final boolean _warningStyle, final boolean _solidStyle) {
        int mainColor;
        if (_warningStyle) {
            mainColor = ViewUtils.getColor(_sourceData.controller.getMainActivity(), R.color.red);
        } else {
            mainColor = ViewUtils.getColor(_sourceData.controller.getMainActivity(), R.color.blue);
        }

        int foregroundColor;
        int backgroundColor;
        int reStyle;
        if (_solidStyle) {
            foregroundColor = Color.WHITE;
            backgroundColor = mainColor;
            // The background and border colors are overridden on the style's Attrs below.
            reStyle = RERippleTouchFeedbackView.STYLE_FULL;
        } else {
            foregroundColor = mainColor;
            backgroundColor = Color.WHITE;
            reStyle = RERippleTouchFeedbackView.STYLE_OUTLINED;
        }

        RERippleTouchFeedbackView.Attrs reAttrs = new RERippleTouchFeedbackView.Attrs(_sourceData.controller.getMainActivity(), null, reStyle);
        reAttrs.backgroundColor = backgroundColor;
        reAttrs.borderColor = mainColor;

        return (UIBButton.Params) new UIBButton.Params(_sourceData.controller.getMainActivity())
                .setButtonMarginDIPH(16)
                .setButtonMarginDIPV(12)
                .setText(_buttonNameStringResId)
                .setTextColor(foregroundColor)
                .setREStyle(reAttrs)
                .setBackgroundColor(Color.WHITE);
    }

    /**
     * The order of these calls is the row order on screen, because every helper appends to the
     * same adapter.
     */
    private void fillListAdapter(final @NonNull ChannelDetailsAdapterSourceData sourceData) {
        addHeaderInfoToAdapter(sourceData);
        addMembersToAdapter(sourceData);
        addBottomActionsToAdapter(sourceData);
    }

    /**
     * True only for an invitation, meaning a pending id other than -1 and request type 1. That is
     * the one branch of addBottomActionsToAdapter that reads channelMembershipRequest, for the
     * inviter's name.
     */
    public static boolean requiresPendingMembershipObject(final @NonNull Channel _channel) {
        ChannelMembershipData _membershipData = _channel.membership_data;
        return _membershipData.pending_membership_request_id != -1 && _membershipData.pending_membership_request_type == 1;
    }

    @Override
    public void setParams(final @NonNull Params _params) {
        // The base params are applied first. A missing channel or controller then stops here,
        // before a new adapter is built, so the list view keeps whatever adapter it already had.
        super.setParams(_params);

        Channel _channel = _params.channel;
        if (_channel == null) {
            return;
        }

        AppController _controller = AppController.fromContext(context);
        if (_controller == null) {
            return;
        }

        // Every params class appended by the fill helpers must be registered here, including
        // UIBWaitIndicator.Params; the view types below are looked up from this registration.
        UIBListAdapter2 _adapter = new UIBListAdapter2(_controller.getMainActivity(),
                UIBWaitIndicator.Params.class, UIBListSectionTitle.Params.class, UIBImageRowItem.Params.class, UIBDescription.Params.class,
                UIBListEmptySection.Params.class, UIBButton.Params.class, UIBHorizontalSeparator.Params.class);

        final int descriptionViewType = _adapter.getViewType(UIBDescription.Params.class);
        final int buttonViewType = _adapter.getViewType(UIBButton.Params.class);
        final int separatorViewType = _adapter.getViewType(UIBHorizontalSeparator.Params.class);

        // Description, button and separator rows return no divider. The header image row, section
        // title and member rows fall through to the default divider.
        _adapter.setDividerProvider(new DividerProvider() {
            @Nullable
            @Override
            protected Drawable getDividerDrawable(@NonNull RecyclerView _parent, @NonNull AbstractRecyclerAdapter _adapter,
                                                  @NonNull View _view, @NonNull Drawable _drawable, int _cellViewType) {
                if (_cellViewType == descriptionViewType || _cellViewType == buttonViewType || _cellViewType == separatorViewType) {
                    return null;//don't include dividers for these elements
                } else {
                    return super.getDividerDrawable(_parent, _adapter, _view, _drawable, _cellViewType);
                }
            }
        });

        // Everything is bundled into one immutable snapshot that is passed to every helper. The
        // click listeners keep this snapshot, so later taps act on the values given in this call.
        fillListAdapter(new ChannelDetailsAdapterSourceData(_controller, _adapter, _channel, _params.channelMembershipRequest,
                _params.channelMembers, _params.displayBottomActionButtons, _params.loadingCallback));

        // The adapter is attached only after it is fully filled, so the list is first shown with
        // its rows already built.
        mainListView.setAdapter(_adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_block_community_channel_details;
    }

    @Override
    protected void initView(final @NonNull View _layoutView) {
        mainListView = _layoutView.findViewById(R.id.ui_block_community_channel_details_listview);
    }

    /**
     * A fluent builder: each setter stores one value and returns this. The channel is the only
     * field setParams needs; without it nothing is shown.
     */
    public static final class Params extends AbstractUIBParams<UIBCommunityChannelDetails> {

        @Nullable
        private Channel                        channel;
        @Nullable
        private ChannelMembershipRequest       channelMembershipRequest;
        @Nullable
        private List<ChannelMember>            channelMembers;
        /**
         * Defaults to false, so no action buttons or action spacer appear unless a caller turns
         * them on.
         */
        private        boolean                 displayBottomActionButtons;
        /**
         * Gets true when a request starts and false when its result callback runs.
         */
        @Nullable
        private        ResultCallback2<Boolean> loadingCallback;

        public Params(final @NonNull Context context) {
            super(context);
        }

        public Params setChannel(final @NonNull Channel _channel) {
            this.channel = _channel;
            return this;
        }

        public Params setChannelMembers(final @Nullable List<ChannelMember> _channelMembers) {
            this.channelMembers = _channelMembers;
            return this;
        }

        public Params setChannelMembershipRequest(final @Nullable ChannelMembershipRequest _channelMembershipRequest) {
            this.channelMembershipRequest = _channelMembershipRequest;
            return this;
        }

        public Params setDisplayBottomActionButtons(final boolean _displayBottomActionButtons) {
            this.displayBottomActionButtons = _displayBottomActionButtons;
            return this;
        }

        public Params setLoadingCallback(final @Nullable ResultCallback2<Boolean> _loadingCallback) {
            this.loadingCallback = _loadingCallback;
            return this;
        }
    }

    /**
     * Holds everything the fill and action helpers need, so none of them read fields of the block
     * itself except context and the list view.
     */
    private static final class ChannelDetailsAdapterSourceData {

        @NonNull
        private final AppController                    controller;
        @NonNull
        private final MainViewController               mainView;
        @NonNull
        private final UIBListAdapter2                  rvAdapter;

        @NonNull
        private final Channel                          channel;
        @Nullable
        private final ChannelMembershipRequest         channelMembershipRequest;
        @NonNull
        private final List<ChannelMember>              channelMembers;
        private final boolean                          displayBottomActionButtons;
        @Nullable
        private final ResultCallback2<Boolean>           loadingCallback;

        private ChannelDetailsAdapterSourceData(final @NonNull AppController _controller, final @NonNull UIBListAdapter2 _rvAdapter,
                                                final @NonNull Channel _channel, final @Nullable ChannelMembershipRequest _channelMembershipRequest,
                                                final @Nullable List<ChannelMember> _channelMembers,
                                                final boolean _displayBottomActionButtons, final @Nullable ResultCallback2<Boolean> _loadingCallback) {
            this.controller = _controller;
            // The main view controller is fetched once here; the members section uses it to open
            // the members page and member details.
            this.mainView = _controller.getMainView();
            this.rvAdapter = _rvAdapter;
            this.channel = _channel;
            this.channelMembershipRequest = _channelMembershipRequest;
            // A null member list becomes an empty list, so addMembersToAdapter can call isEmpty
            // and loop without null checks.
            if (_channelMembers == null) {
                this.channelMembers = new ArrayList<>();
            } else {
                this.channelMembers = _channelMembers;
            }
            this.displayBottomActionButtons = _displayBottomActionButtons;
            this.loadingCallback = _loadingCallback;
        }
    }

}
