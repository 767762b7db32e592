/*
 * Adds no members, so this dialog behaves exactly as BasePostDialog does.
 */
package br.com.quanedor.fragment;

public class PostPresenceFragment extends BasePostDialog {
}
