/*
 * Four event kinds: a refreshed token and three kinds of answer.
 */
package org.evrania.business.main.enums;

public enum EventTypes {
    refreshedToken,
    answerSuccess,
    answerError,
    answerInSearchPositions;


}
