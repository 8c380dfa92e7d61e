/*
 * Stores and queries answer rows in the AnswerInfo table through a DatabaseHelper. Every method
 * opens its own database, runs one statement or one insert loop, and closes the database in the
 * same call, so no connection outlives a call. Most reads hand their SQL to DatabaseHelper.Select
 * for mapping into AnswerInfo objects. getAnswerValueByQuestionId joins survey results and builds
 * the objects from cursor columns itself.
 */
package quademex.com.controller;

import quademex.com.entities.AnswerInfo;
import quademex.com.providers.DatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AnswerController {
	private Context context = null;
	private DatabaseHelper dbHelper = null;

	public AnswerController(Context context) {
		this.context = context;
		this.dbHelper = new DatabaseHelper(this.context);
	}
	public void deleteAnswer(){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// With a null where clause, every row of the table named after the AnswerInfo class is
		// deleted.
		db.delete(AnswerInfo.class.getSimpleName(), null, null);
		db.close();
	}
	/**
	 * Each answer becomes one plain insert with no duplicate check. answer_Id is not put, so
	 * whatever the table does for a missing answer_Id applies.
	 */
	public void AddListAnswer(ArrayList<AnswerInfo> _lstAnswer) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		for (AnswerInfo a : _lstAnswer) {
			ContentValues values = new ContentValues();
			values.put("answer_name", a.getAnswer_name());
			values.put("answer_description", a.getAnswer_des());
			values.put("order_ans", a.getOrder_ans());
			values.put("answer_value", a.getAnswer_value());
			values.put("question_Id", a.getQuestion_id());
			db.insert(AnswerInfo.class.getSimpleName(), null, values);
		}
		db.close();
	}

	public ArrayList<AnswerInfo> getAnswerDesByQuestion(int question_Id) {
		ArrayList<AnswerInfo> arrAns = new ArrayList<AnswerInfo>();
		// Grouping by answer_description with no aggregate gives one row per distinct description
		// of the question. For the other columns, SQLite takes the values of some row in that
		// group.
		String selectQuery = "SELECT *  FROM AnswerInfo WHERE question_Id="
				+ question_Id + " group by answer_description ";
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			arrAns = this.dbHelper.Select(AnswerInfo.class, db, selectQuery);
		} finally {
			db.close();
		}
		return arrAns;
	}
	public ArrayList<AnswerInfo> getAnswerByDescription(String ans_des) {
		ArrayList<AnswerInfo> arrAns = new ArrayList<AnswerInfo>();
		// Single quotes are doubled so the text stays inside the literal. A null argument becomes
		// the text "null" through String.valueOf and matches only that description.
		String selectQuery = "SELECT *  FROM AnswerInfo WHERE  answer_description='"
				+ String.valueOf(ans_des).replace("'", "''")
				+ "'";
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			arrAns = this.dbHelper.Select(AnswerInfo.class, db, selectQuery);
		} finally {
			db.close();
		}
		return arrAns;
	}
	//getAnswerByQuestion
		public ArrayList<AnswerInfo> getAnswerByQuestionId(int question_Id) {
			ArrayList<AnswerInfo> arrAns = new ArrayList<AnswerInfo>();
			SQLiteDatabase db = null;
			String Sql = "SELECT * FROM AnswerInfo WHERE question_Id="+question_Id;
			try {
				db = this.dbHelper.getReadableDatabase();
				arrAns = this.dbHelper.Select(AnswerInfo.class, db, Sql);
			} finally {
				db.close();
			}
			return arrAns;
		}
	public ArrayList<AnswerInfo> getAllAnswer(int  cate_Id, String type ) {
		ArrayList<AnswerInfo> arrAns = new ArrayList<AnswerInfo>();
		SQLiteDatabase db = null;
		// The join keeps only answers whose question has both the given category and the given
		// type.
		String Sql = "SELECT a.* FROM AnswerInfo a join QuestionInfo q on q.question_Id=a.question_Id WHERE q.cate_Id="+cate_Id+" and q.type='"+String.valueOf(type).replace("'", "''")+"'";
		try {
			db = this.dbHelper.getReadableDatabase();
			arrAns = this.dbHelper.Select(AnswerInfo.class, db, Sql);
		} finally {
			db.close();
		}
		return arrAns;
	}

	public ArrayList<AnswerInfo> getAnswerValueByQuestionId(int question_Id,
			int shop_Id, String datacheck) {
		ArrayList<AnswerInfo> arrAns = new ArrayList<AnswerInfo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		// The WHERE clause tests columns of SurveyResultInfo, so answers with no matching survey
		// row drop out despite the LEFT JOIN. Cursor columns 0 to 3 follow this select list.
		String Sql = "SELECT a.answer_name,a.answer_description,s.value,s._id FROM answerInfo a LEFT JOIN SurveyResultInfo s ON a.answer_Id=s.answer_Id WHERE s.question_Id="
				+ question_Id
				+ " and s.shop_Id="
				+ shop_Id
				+ " and s.data_check='" + String.valueOf(datacheck).replace("'", "''") + "'";
		try {
			db = this.dbHelper.getReadableDatabase();
			c = db.rawQuery(Sql, null);
			if (c.moveToFirst()) {
				do {
					AnswerInfo ans = new AnswerInfo();
					ans.setAnswer_name(c.getString(0));
					ans.setAnswer_des(c.getString(1));
					// Integer.parseInt throws NumberFormatException on a null or non-numeric
					// value, which ends the call after the cursor is closed.
					ans.setAnswer_value(Integer.parseInt(c.getString(2)));
					ans.setSurvey_id(Integer.parseInt(c.getString(3)));
					arrAns.add(ans);

				} while (c.moveToNext());
			}

		} finally {
			// db is only null here if getReadableDatabase threw, which would turn into a
			// NullPointerException.
			if (c != null)
				c.close();
			db.close();
		}
		return arrAns;
	}

	/**
	 * The condition holds only when no row already has this answer_Id, so an existing answer is
	 * skipped. The caller owns and closes the database.
	 */
	void _insertNotExists(SQLiteDatabase db, AnswerInfo entity) {
		dbHelper.insertWhere(db, entity,
				"NOT EXISTS( SELECT 1 FROM AnswerInfo c WHERE c.answer_Id = "
						+ entity.answer_Id + ")");
	}

	// insert answer
	public void insert(ArrayList<AnswerInfo> list) {
		// A null or empty list returns before any database is opened.
		if (list == null || list.size() == 0)
			return;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			for (AnswerInfo entity : list)
				_insertNotExists(db, entity);
		} finally {
			db.close();
		}
	}

}
