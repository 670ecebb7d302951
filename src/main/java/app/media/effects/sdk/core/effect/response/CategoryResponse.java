/*
 * Adds no members to ResponseBase; instances carry only what ResponseBase defines.
 */
package app.media.effects.sdk.core.effect.response;

import app.media.effects.sdk.core.util.base.ResponseBase;

public class CategoryResponse extends ResponseBase {
}
