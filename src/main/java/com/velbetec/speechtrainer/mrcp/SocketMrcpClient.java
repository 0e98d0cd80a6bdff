/*
 * Runs recognitions against an MRCP server over a pooled socket. recognize holds the lock for the
 * whole exchange and sends a RECOGNIZE with a random request id. It then reads header and body
 * pairs, skips those for other ids and forwards the first IN-PROGRESS and START-OF-INPUT to the
 * listener. A COMPLETE completion cause is mapped to a SuccessResult or FailedResult. On success
 * the transcript is matched back to a sentence alternative, and the server's word scores are
 * realigned to that alternative's words. cancel sends STOP only while sessionId marks a live
 * request, and close marks the client disconnected.
 */
package com.velbetec.speechtrainer.mrcp;

import app.telemetry.Logger;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.net.SocketReader;
import com.velbetec.speechtrainer.mrcp.response.MrcpHeader;
import com.velbetec.speechtrainer.mrcp.response.MrcpResponse;
import com.velbetec.speechtrainer.mrcp.response.RecognitionResult;
import com.velbetec.speechtrainer.rtp.Transport;
import com.velbetec.speechtrainer.sip.SipSessionInfo;
import com.velbetec.speechtrainer.socket.SocketPool;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class SocketMrcpClient implements MrcpClient {
	/**
	 * Handed to the listener's onProgress.
	 */
	private final Transport settings;
	private final Object lock = new Object();

	private MrcpRequestBuilder messageBuilder;
	/**
	 * Request id of the running RECOGNIZE, from 1 to 32767. It is 0 before the first call and -1
	 * after each call ends; cancel relies on this.
	 */
	private int sessionId;
	/**
	 * True from construction until close; recognize refuses to start, and its read loop ends, once
	 * this is false.
	 */
	private boolean connected;
	private long lastActivityTime;
	private final SocketPool.PoolableSocket socket;
	private MrcpEventListener listener;
	private final SipSessionInfo endpoint;

	/**
	 * Each callback fires at most once per recognize call.
	 */
	public interface MrcpEventListener {
		void onProgress(Transport settings);

		void onSpeechStart();
	}

	public SocketMrcpClient(
			SipSessionInfo endpoint,
			Transport settings
	) throws IOException {
		this.endpoint = endpoint;
		socket = SocketPool.createSocket(endpoint.getMrcpServerIp(), endpoint.getMrcpServerPort());
		Logger.info("SP_ST MrcpClient", "Created MRCP socket for " + endpoint.getMrcpServerIp() + ":" + endpoint.getMrcpServerPort());
		this.messageBuilder = new MrcpRequestBuilder(endpoint);
		this.settings = settings;
		connected = true;
		lastActivityTime = System.currentTimeMillis();
	}

	/**
	 * Flattens the server words into per-character lists, with every character carrying its word's
	 * fraction and confidence. It then walks the sentence's words one lowercased character at a
	 * time. A character equal to the next server character consumes it and adds that character's
	 * scores; any other character is skipped without advancing. Each word gets the truncated mean
	 * over its matched characters, and words with no match are dropped. Example: server words hi
	 * (60) and there (90) against "Hi there!" give Hi 60 and there! 90, with the '!' skipped.
	 */
	private RecognitionResult.WordResult[] mergeWordScores(Sentence bestSentence, RecognitionResult.WordResult[] words) {
		if (bestSentence == null || words == null) {
			return null;
		}

		ArrayList<RecognitionResult.WordResult> mergedWords = new ArrayList<>();

		// Scores for best sentence by characters
		ArrayList<Character> orgCharacters = new ArrayList<>();
		ArrayList<Integer> orgFraction = new ArrayList<>();
		ArrayList<Integer> orgConfidence = new ArrayList<>();

		for (RecognitionResult.WordResult word : words) {
			String wordText = word.word;
			for (int i = 0; i < wordText.length(); ++i) {
				orgCharacters.add(wordText.charAt(i));
				orgFraction.add(word.fraction);
				orgConfidence.add(word.confidence);
			}
		}

		// Server characters are compared as received, while sentence characters are lowercased
		// first.
		String[] bestSentenceByWords = bestSentence.getText().split(" ");
		int iterator_i = 0;
		for (int i = 0; i < bestSentenceByWords.length; ++i) {
			String word = bestSentenceByWords[i];
			int count = 0;
			int fraction = 0;
			int confidence = 0;

			for (int j = 0; j < word.length() && iterator_i < orgCharacters.size(); ++j) {
				char c = Character.toLowerCase(word.charAt(j));
				if (orgCharacters.get(iterator_i) == c) {
					count++;
					fraction += orgFraction.get(iterator_i);
					confidence += orgConfidence.get(iterator_i);
					iterator_i++;
				}
			}

			if (count > 0) {
                float mergedFraction = fraction / (float)count;
                float mergedConfidence = confidence / (float)count;
                mergedWords.add(new RecognitionResult.WordResult(
                    word,
                        (int)mergedFraction,
                        (int)mergedConfidence));
            }
		}

		return mergedWords.toArray(new RecognitionResult.WordResult[0]);
	}

	/**
	 * Tries every ';'-separated alternative of every sentence in order, and the first match wins.
	 * It returns a new Sentence holding just that alternative with the original index, so word
	 * scores are aligned against that alternative only. Returns null when nothing matches.
	 */
	private Sentence findSentence(Sentence[] sentences, String text) {
		for (Sentence sentence : sentences) {
			for (String potentialText : sentence.getText().split(";")) {
				if (sameText(potentialText, text)) {
					return new Sentence(potentialText, sentence.getIndex());
				}
			}
		}

		return null;
	}

	private boolean sameText(String text1, String text2) {
		String t1 = normalize(text1);
		String t2 = normalize(text2);
		return t1.equals(t2);
	}

	/**
	 * Removes ASCII punctuation and plain spaces, then lowercases, so "Good morning!" and
	 * "goodmorning" compare equal. Tabs and other whitespace stay.
	 */
	private String normalize(String input) {
		input = input.replaceAll("\\p{Punct}", "");
		input = input.replace(" ", "");
		input = input.toLowerCase();
		return input;
	}

	private interface ResponseHeaderParser {
		MrcpHeader parseHeader(String header) throws IOException;
	}

	private interface ResponseContentParser {
		MrcpResponse parseContent(String content);
	}

	private static class ResponsePair {
		public final MrcpHeader header;
		public final MrcpResponse content;

		public ResponsePair(MrcpHeader header_, MrcpResponse content_) {
			header = header_;
			content = content_;
		}
	}

	private ResponsePair readResponse(ResponseHeaderParser headerParser, ResponseContentParser contentParser) throws IOException {
		String headerText = SocketReader.readHeader(socket);
		Logger.debug("SP_ST MrcpClient", "MRCP Header:\n" + headerText);

		// The body is read only after the header is parsed, since its byte count comes from the
		// header.
		MrcpHeader header = headerParser.parseHeader(headerText);
		String contentText = null;
		MrcpResponse content = null;
		// contentLength is the body length in bytes. With 0 or less there is no body and
		// content stays null.
		if (header.contentLength > 0) {
			contentText = SocketReader.readFixedBytes(socket, header.contentLength);
			Logger.debug("SP_ST MrcpClient", "MRCP Content:\n" + contentText);
		}

		if (header.contentLength > 0) {
			content = contentParser.parseContent(contentText);
		}

		Logger.debug("SP_ST MrcpClient", "Got valid MRCP response. RequestState: " + header.requestState + " response: " + Integer.toString(header.statusCode));
		return new ResponsePair(header, content);
	}

	public void checkConnection() throws IOException {
		// Relies only on the socket's own connected flag; nothing is sent to the server.
		if (!socket.isConnected()) {
			// We're in a bad state - the socket is no longer connected
			throw new IOException("Mrcp client is disconnected!");
		}
	}

	@Override
	public SentenceResult recognize(Sentence[] sentences) throws IOException {
		// close takes the same lock, so a close from another thread waits until the running
		// recognize returns.
		synchronized (lock) {
			if (!connected) {
				Logger.warning("SP_ST MrcpClient", "Got request for recognize but the socket is dead! I'll return null.");
				return new FailedResult(MrcpResultCode.MrcpClientDead);
			}

			lastActivityTime = System.currentTimeMillis();
			Logger.debug("SP_ST MrcpClient", "Requesting MRCP RECOGNIZE for:");
			for (Sentence sentence : sentences) {
				Logger.debug("SP_ST MrcpClient", String.format("'%s': '%s'", sentence.getOptionName(), sentence.getNormalizedText()));
			}
			// nextInt(32767) + 1 gives 1 to 32767, always positive, so cancel treats the session
			// as live.
			sessionId = TrainerApplication.getRandom().nextInt(Short.MAX_VALUE) + 1;
			try {
			    // The roundtrip is ended on the first response read. The finally block below runs
			    // cancelMrcpRoundtrip after every read attempt.
			    TrainerApplication.getNetworkMonitor().startMrcpRoundtrip();
				byte[] recognizeCommand = messageBuilder.buildRecognize(sentences, sessionId);
				socket.getOutputStream().write(recognizeCommand);

				boolean warnedAboutInProgress = false;
				boolean sentSpeechStart = false;
				boolean gotFirstResponse = false;
				while(connected) {
					ResponsePair responsePair = null;
					try {
						responsePair = readResponse(new ResponseHeaderParser() {
							@Override
							public MrcpHeader parseHeader(String header) throws IOException {
								return new MrcpHeader(header);
							}
						}, new ResponseContentParser() {
							@Override
							public MrcpResponse parseContent(String content) {
								return new RecognitionResult(content);
							}
						});
						if (!gotFirstResponse) {
							TrainerApplication.getNetworkMonitor().endMrcpRoundtrip();
							gotFirstResponse = true;
						}
					} catch (SocketTimeoutException ste) {
						if (warnedAboutInProgress || sentSpeechStart) {
							Logger.info("SP_ST MrcpClient", "No response from the server about recognizing, although we know it is working.. Lets assume the server did not understand the user.");
							cancel();
							return new FailedResult(MrcpResultCode.MrcpCantRecognize);
                        } else {
							throw  ste;
						}
					} finally {
                        TrainerApplication.getNetworkMonitor().cancelMrcpRoundtrip();
                    }

					if (responsePair == null) {
						Logger.debug("SP_ST MrcpClient", "Got no response from MRCP server.");
						return new FailedResult(MrcpResultCode.MrcpClientError);
					}

					// Responses carrying another request id, for example from an earlier session
					// on the same socket, are skipped and reading continues.
					if (responsePair.header.requestId != sessionId) {
						Logger.warning("SP_ST MrcpClient", "Got MRCP response for request " + responsePair.header.requestId + " while my request id is " + sessionId + ". disregarding (previous session?)");
						continue;
					}

					Logger.debug("SP_ST MrcpClient", "Got MRCP " + responsePair.header.requestState + " state");
					// The listener must be set before recognize, since both callbacks here are
					// called without a null check.
					if (responsePair.header.requestState.equalsIgnoreCase("IN-PROGRESS")) {
						Logger.debug("SP_ST MrcpClient", "Got MRCP IN-PROGRESS state. Will continue to wait");
						if (responsePair.header.methodName.equals("START-OF-INPUT")) {
							if (!sentSpeechStart) {
								listener.onSpeechStart();
							}
							sentSpeechStart = true;
							continue;
						}

						Logger.debug("SP_ST MrcpClient", "Got " + responsePair.header.requestState + " response from MRCP server.");
						if (!warnedAboutInProgress) {
							listener.onProgress(settings);
						}
						warnedAboutInProgress = true;
						continue;
					}

					// States other than IN-PROGRESS and COMPLETE fall through, and the loop reads
					// the next response.
					if (responsePair.header.requestState.equalsIgnoreCase("COMPLETE")) {
						if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
							Logger.debug("SP_ST MrcpClient", "Got MRCP COMPLETE state with completion code " + responsePair.header.completionCause + " " + responsePair.header.completionText);
						}
						switch (responsePair.header.completionCause) {
							case 0: // SUCCESS
								if (responsePair.content == null) {
									Logger.warning("SP_ST MrcpClient", "(SHOULD NOT GET HERE!) Got response with no content! Header:" + responsePair.header);
									return new FailedResult(MrcpResultCode.MrcpCantRecognize);
								} else {
									RecognitionResult r = (RecognitionResult)responsePair.content;
									Logger.info("SP_ST MrcpClient", "Got COMPLETE response from server, with sentence: '" + r.transcript + "' and score:" + Integer.toString(r.score));
									// Example: transcript "good morning" matching alternative
									// "Good morning!" of sentence 2 yields a SuccessResult with
									// index 2, the server transcript as text and the server
									// confidence as completion code.
									Sentence bestSentence = findSentence(sentences, r.transcript);
									int sentenceIndex = -1;
									if (bestSentence != null) {
										sentenceIndex = bestSentence.getIndex();
									}

									if (sentenceIndex >= 0) {
										return new SuccessResult(r.confidence, r.transcript, sentenceIndex, r.score, mergeWordScores(bestSentence, r.words));
									} else {
										Logger.warning("SP_ST MrcpClient", "(SHOULD NOT GET HERE!) Got response with sentences data! Header: " + responsePair.header + " Content: " + responsePair.content);
										return new FailedResult(MrcpResultCode.MrcpCantRecognize);
									}
								}
							case 1: // no recognition
							case 3:
								Logger.info("SP_ST MrcpClient", "Got NO-RECOGNITION from MRCP.");
								return new FailedResult(MrcpResultCode.MrcpCantRecognize);

							case 2: //no input
								Logger.info("SP_ST MrcpClient", "Got NO-INPUT-TIMEOUT from MRCP.");
								return new FailedResult(MrcpResultCode.MrcpNoInputTimeout);

							case 6: //recognizer error
								Logger.warning("SP_ST MrcpClient", "(SHOULD NOT GET HERE!) Got MRCP COMPLETE state with completion code " + responsePair.header.completionCause + " " + responsePair.header.completionText);
								return new FailedResult(MrcpResultCode.MrcpServerError);

							case -1:
								Logger.warning("SP_ST MrcpClient", "Got no completion cause code from the server. Is it stopped?");
								return new FailedResult(MrcpResultCode.MrcpUnknownError);

							default:
								Logger.warning("SP_ST MrcpClient", "(SHOULD NOT GET HERE!) Got MRCP COMPLETE state with completion code " + responsePair.header.completionCause + " " + responsePair.header.completionText);
								return new FailedResult(MrcpResultCode.MrcpUnknownError);
						}
					}
				}

				Logger.debug("SP_ST MrcpClient", "Got out of response waiting loop.");
				// Reached only after connected turns false, so it returns MrcpClientDead in
				// practice.
				return (connected) ? new FailedResult(MrcpResultCode.MrcpUnknownError) : new FailedResult(MrcpResultCode.MrcpClientDead) ;
			}
			finally {
				// Runs on every return and throw, so a later cancel sends no STOP for a finished
				// request.
				sessionId = -1; // Flag we're no longer recognizing
			}
		}
	}

	@Override
	public void close() {
		synchronized (lock) {
			connected = false;
			socket.recycle();
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setListener(MrcpEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void cancel() {
		// False both before the first recognize (0) and after one ends (-1).
		if (sessionId > 0) {
			Logger.info("SP_ST MrcpClient", "Requesting STOP from MRCP server, on session id: " + sessionId);

			try {
				socket.getOutputStream().write(messageBuilder.buildStop(sessionId));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Logger.debug("SP_ST MrcpClient", "Will not request STOP from MRCP server, since there is not live MRCP session at the moment.");
		}
	}

	/**
	 * Idle time counts from construction or the start of the latest recognize; a long-running
	 * recognize does not refresh it.
	 */
	@Override
	public boolean isExpired() {
		// Expires after 3 minutes without activity
		return System.currentTimeMillis() - lastActivityTime > 180000;
	}
}
